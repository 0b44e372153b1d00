/*
 * A CallButtonFragment variant that shows an empty card layout instead of buttons.
 */
package com.android.incallui.button;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.incallui.R;

public class CallButtonEmptyFragment
  extends CallButtonFragment
{
  /**
   * With attachToRoot set to false, the container attaches the view itself.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.call_card_empty, container, false);
  }
}
