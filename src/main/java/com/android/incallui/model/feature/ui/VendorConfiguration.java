package com.android.incallui.model.feature.ui;

import com.android.incallui.model.feature.vendor.OperatorConfig;

/**
 * This is the interface that defines the operator's specific information which is classified by
 * operator.
 *
 * <pre>
 * VendorConfiguration
 * - OperatorConfig
 *   - NetworkOperator
 * - UxClassificationConfig
 *   - OperatorDelta
 *   - RegionDelta
 * </pre>
 */
public interface VendorConfiguration extends OperatorConfig, UxClassificationConfig {}
