/*
 * An EditText for the dialpad digits that keeps the soft keyboard hidden and holds the caret at
 * the end of the text. The text shrinks to fit the view's width, from the size set at creation
 * down to the dialpad_digits_text_size_min dimension, and is resized on each text change and each
 * size change.
 */
package com.android.incallui.view.watch.dialpad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.incallui.viewimpl.R;

public class DigitsEditText extends EditText {

  /**
   * Kept in pixels, captured in the constructor before any resize has run.
   */
  private final int originalTextSize;
  private final int minTextSize;

  public DigitsEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    originalTextSize = (int) getTextSize();
    minTextSize =
        context.getResources().getDimensionPixelSize(R.dimen.dialpad_digits_text_size_min);
    // Adds the no-suggestions flag on top of whatever input type the layout set.
    int newInputType = getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    setInputType(newInputType);
    // Focus alone does not open the keyboard, and onFocusChanged and onTouchEvent also hide it if
    // the input method is active for this view.
    setShowSoftInputOnFocus(false);
  }

  @Override
  public void onSelectionChanged(int selStart, int selEnd) {
    Editable text = getText();
    if (text != null) {
      // Any caret or selection not at the end is replaced by a caret at the end; only a selection
      // already at the end reaches super.
      if (selStart != text.length() || selEnd != text.length()) {
        setSelection(text.length(), text.length());
        return;
      }
    }
    super.onSelectionChanged(selStart, selEnd);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    resizeText(this, originalTextSize, minTextSize);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    resizeText(this, originalTextSize, minTextSize);
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    // Keep the software keyboard hidden.
    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null && imm.isActive(this)) {
      imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // super runs first so normal touch handling happens before the keyboard is hidden again.
    boolean touchEvent = super.onTouchEvent(event);

    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null && imm.isActive(this)) {
      imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }
    return touchEvent;
  }

  private void resizeText(TextView textView, int originalSize, int minSize) {
    Paint textPaint = textView.getPaint();
    int availableWidth = textView.getWidth();
    if (availableWidth == 0) {
      // Cancel resize before the view is laid out.
      return;
    }

    // The size is reset to the original before measuring, so the width is measured at full size
    // rather than at a size shrunk by an earlier call.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
    float textWidth = textPaint.measureText(textView.getText().toString());
    // Empty text measures 0, which gives an infinite scale, so the method returns below and keeps
    // the full size.
    float scale = availableWidth / textWidth;

    if (scale > 1.0f) {
      return;
    }

    // Shrink the text, but not below the minimum size.
    float actualSize = Math.max(minSize, originalSize * scale);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualSize);
  }
}
