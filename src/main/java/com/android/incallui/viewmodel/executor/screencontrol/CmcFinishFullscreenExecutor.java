/*
 * Declares a single full screen finish command for Cmc, without executor lifecycle.
 */
package com.android.incallui.viewmodel.executor.screencontrol;

public interface CmcFinishFullscreenExecutor {

    void executeFinishFullscreenOnCmc();
}
