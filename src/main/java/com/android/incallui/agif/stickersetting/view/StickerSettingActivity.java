/*
 * Shows the installed stickers as a checkable, draggable list inside an action mode that lasts as
 * long as the screen, so the user can delete or reorder them. The action mode's custom view is a
 * header with a select-all checkbox and a count text. The adapter calls onCheckChange whenever a
 * row's checkbox changes, which refreshes the header and the delete item. The delete item opens a
 * confirmation dialog and then hands the checked stickers to the adapter. A drag-and-drop animator
 * uses the adapter as its controller for reordering. The adapter's list is carried across
 * recreation through the saved-instance bundle. Closing the action mode finishes the activity.
 */
package com.android.incallui.agif.stickersetting.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.IAgifListener;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickersetting.model.StickerSettingOrderInfo;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.animation.SemDragAndDropListAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerSettingActivity extends Activity implements StickerSettingAdapter.CheckChangeListener {
  protected static final String TAG = "StickerSettingActivity";
  protected static final String CURRENT_CHECK_DATA =
      "StickerSettingActivity.current_check_data";
  private boolean[] mItemCheckedState;
  /**
   * Set in onCreateActionMode and null until then; updateMenuItem does nothing while it is null.
   */
  protected Menu mMenu;
  protected ListView mListView;
  protected StickerSettingAdapter mStickerSettingAdapter;
  protected CheckBox mSelectAll;
  protected TextView mSelectText;
  protected View mSelectAllContainer;
  /**
   * Header view given to the action mode in onCreateActionMode, so it must be inflated before
   * startActionMode is called.
   */
  private View mCustomView;
  private SemDragAndDropListAnimator mDndAnimator;
  /**
   * Bundle key under which onSaveInstanceState stores the adapter's list and
   * onRestoreInstanceState reads it back.
   */
  private static final String CURRENT_STICKER_ORDER_LIST = "currentStickerOrderList";
  /**
   * Built during construction. It is registered with AgifManager in onCreate and removed in
   * onDestroy.
   */
  private IAgifListener mAgifListener = getiAgifListener();


  /**
   * Returns 0 before the adapter is built. Callers read 0 as reorder mode, meaning there is
   * nothing to delete.
   */
  private int getNumOfRemovableItem() {
    if (mStickerSettingAdapter == null) {
      return 0;
    }
    return mStickerSettingAdapter.getNumOfRemovableItem();
  }

  /**
   * A sticker data change makes the adapter rebuild its list from StickerOrderManager, keeping
   * existing checks. Tray visibility changes are ignored.
   */
  private IAgifListener getiAgifListener() {
    return new IAgifListener() {
      @Override
      public void onAgifDataSetChanged() {
        if (mStickerSettingAdapter != null) {
          mStickerSettingAdapter.notifyAgifDataSetChanged();
        }
      }

      @Override
      public void onShowCallStickersChanged(boolean showTrayUi) {
      }
    };
  }

  private void inflateAllSelectButton() {
    mCustomView = getLayoutInflater().inflate(
            R.layout.sticker_setting_select_all, null);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    mCustomView.setLayoutParams(lp);
    // In onCreate this runs before the adapter exists, so it is always true here. onCheckChange
    // later recomputes the margin once real counts are known.
    final boolean isReorderMode = getNumOfRemovableItem() == 0;

    mSelectAllContainer = mCustomView.findViewById(R.id.select_all_check_box_container);

    mSelectAll = (CheckBox) mCustomView.findViewById(R.id.select_all_check_box);
    mSelectAllContainer.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Flips the header box and applies the same state to the adapter. Checking all marks only
        // removable stickers, while unchecking clears every entry.
        final boolean done = mSelectAll.isChecked();
        mSelectAll.setChecked(!done);
        mStickerSettingAdapter.setAllChecked(!done);
        updateMenuItem();
      }

    });
    mSelectText = (TextView) mCustomView.findViewById(R.id.select_count_text);
    // The dimension comes back in pixels; dividing by density turns it into dp, which is then
    // scaled by the helper's factor. For example, 36px at density 3 gives 12dp before scaling.
    float textSize = getResources().getDimension(R.dimen.sticker_setting_select_count_text_size);
    mSelectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize /
            GraphicResourceUtils.getDensity(this) * GraphicResourceUtils.setTextSizeUntilLargeSize(this));

    // Reorder mode uses the tray margin and edit mode uses the count-text margin; onCheckChange
    // makes the same choice on every update.
    int dimId = (isReorderMode) ? R.dimen.sticker_setting_list_tray_margin_start :
            R.dimen.sticker_setting_select_count_text_margin_start;
    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mSelectText.getLayoutParams();
    mp.setMarginStart((int) getResources().getDimension(dimId));
    mSelectText.setLayoutParams(mp);

    // Sets the header text now. Before the adapter exists this takes the reorder branch, and
    // updateMenuItem returns because no menu exists yet.
    onCheckChange();
  }

  private void inflateStickerSettingList() {
    Log.i(TAG, "inflateStickerSettingList()");
    // The adapter copies the current order list from StickerOrderManager in its constructor.
    mStickerSettingAdapter = new StickerSettingAdapter(this);
    mListView.setAdapter(mStickerSettingAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                              final long id) {
        Log.d(TAG, "onItemClick " + view + " : " + position);
        // Forwards the tap to the row's own click listener, which the adapter sets to toggle the
        // checkbox of removable stickers.
        view.performClick();
      }
    });
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                     final int position, final long id) {
        Log.d(TAG, "onItemLongClick " + view + " : " + position);
        // Returns the row's result so the list knows whether the long press was consumed.
        return view.performLongClick();
      }
    });
    // Registered before the data-set refresh so that checkbox changes made while rows bind reach
    // onCheckChange.
    mStickerSettingAdapter.setCheckChangeListener(this);
    mStickerSettingAdapter.notifyDataSetChanged();
    // The adapter is the drag controller: canDrag and canDrop always return true, and dropDone
    // applies the move. The grab handle sits on the end side.
    mDndAnimator = new SemDragAndDropListAnimator(this,
        mListView);
    mDndAnimator.setDragAndDropController(mStickerSettingAdapter);
    mDndAnimator.setDragGrabHandleDrawable(R.drawable.sticker_setting_reorder_icon);
    mDndAnimator.setDragGrabHandlePositionGravity(Gravity.END);
  }

  private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        // Delete asks for confirmation before anything is removed.
        case R.id.delete_menu: {
          showDeleteStickerDialog();
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.sticker_setting_action_mode_menu, menu);
      mMenu = menu;
      // Shows the select-all header in place of the action mode's title.
      mode.setCustomView(mCustomView);
      return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
      // Ending the action mode closes the whole screen, so the list is never shown outside it.
      finish();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      Log.d(TAG, "onPrepareActionMode = " + mode);
      // Hide the system close button of the action mode
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          int id = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
          if (id != 0) {
            View closeBtn = findViewById(id);
            if (closeBtn != null) {
              closeBtn.setVisibility(View.GONE);
            }
          }
        }
      });
      // False tells the framework the menu was not changed here.
      return false;
    }
  };

  private void showDeleteStickerDialog() {
    final int numberOfItems = mStickerSettingAdapter.getCheckedCount();
    String message;
    // With more than one checked item the count goes into the plural message, for example 3 gives
    // the three-sticker text. Zero or one uses the single-sticker message.
    if (numberOfItems > 1) {
      message = getString(R.string.sticker_delete_stickers, numberOfItems);
    } else {
      message = getString(R.string.sticker_delete_this_sticker);
    }
    AlertDialog deleteDialog = new AlertDialog.Builder(this)
            .setPositiveButton(R.string.sticker_setting_menu_delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The adapter passes every checked entry to
                // StickerOrderManager.removeStickerOrder.
                mStickerSettingAdapter.deleteCheckedPackages();
              }

            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).setMessage(message)
            .create();
    // Must be requested before show for the dialog to appear without a title bar.
    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    deleteDialog.show();
  }

  @Override
  public void onCheckChange() {
    Log.d(TAG, "onCheckChange");
    if (mSelectText == null || mSelectAll == null) {
      return;
    }
    final int maxVisibleStickers = getNumOfRemovableItem();
    final boolean isReorderMode = maxVisibleStickers == 0;
    // Looked up from the activity and null-checked, since the header may not be attached yet.
    TextView selectTextView = (TextView) findViewById(R.id.select_all_check_box_text);
    if (selectTextView != null) {
      selectTextView.setEnabled(!isReorderMode);
    }
    mSelectAllContainer.setEnabled(!isReorderMode);
    int marginDimId = (isReorderMode) ? R.dimen.sticker_setting_list_tray_margin_start :
            R.dimen.sticker_setting_select_count_text_margin_start;
    ViewGroup.MarginLayoutParams marginParams =
            (ViewGroup.MarginLayoutParams) mSelectText.getLayoutParams();
    marginParams.setMarginStart((int) getResources().getDimension(marginDimId));
    mSelectText.setLayoutParams(marginParams);


    if (isReorderMode) {
      mSelectAll.setChecked(false);
      mSelectText.setText(R.string.sticker_setting_reorder_title);
    } else {
      final int checkedCount = mStickerSettingAdapter.getCheckedCount();
      final boolean isChecked = checkedCount > 0;
      // Compared against the removable count because the adapter sets checks only on removable
      // entries.
      final boolean isAllChecked = checkedCount == maxVisibleStickers;
      mSelectAll.setChecked(isChecked && isAllChecked);
      if (isChecked) {
        mSelectText.setText(Integer.toString(checkedCount));
      } else {
        mSelectText.setText(R.string.sticker_setting_edit_title);
      }
    }
    updateMenuItem();
  }

  /**
   * Delete is enabled only when at least one removable sticker exists and at least one entry is
   * checked.
   */
  private void updateMenuItem() {
    if (mMenu == null) {
      return;
    }
    MenuItem deleteMenu = mMenu.findItem(R.id.delete_menu);
    if (deleteMenu != null) {
      final boolean hasRemoveableItems = getNumOfRemovableItem() != 0;
      final boolean isAnyChecked =
              mStickerSettingAdapter.getCheckedCount() > 0;
      deleteMenu.setEnabled(hasRemoveableItems && isAnyChecked);
    }
  }

  @Override
  public void onBackPressed() {
    // Back closes the screen directly instead of only ending the action mode.
    finish();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate()");
    setContentView(R.layout.sticker_setting_activity);

    // Action Bar
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      inflateAllSelectButton();
      startActionMode(mActionModeCallback);
    }

    // Get check state if it exists
    if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_CHECK_DATA)) {
      mItemCheckedState = savedInstanceState.getBooleanArray(CURRENT_CHECK_DATA);
    }

    mListView = (ListView) findViewById(R.id.orderList);
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    // Listen for sticker data changes
    AgifManager.getInstance().addAgifListener(mAgifListener);

    // Sticker order list view construction & update
    inflateStickerSettingList();

    // Clear the saved check state
    mItemCheckedState = null;

    // The same padding goes on both sides of the grab handle. Right-to-left layouts read a
    // separate dimension.
    int leftRightPadding = (int) getResources().getDimension(R.dimen.sticker_setting_list_reorder_margin_end);
    if (InCallUtils.isRtl()) {
      leftRightPadding = (int) getResources().getDimension(R.dimen.sticker_setting_list_reorder_margin_end_rtl);
    }
    mDndAnimator.setDragGrabHandlePadding(leftRightPadding, 0,
        leftRightPadding, 0);
    mDndAnimator.setDraggable(true);

    // Runs again now that the adapter and menu exist, so the header and delete state reflect real
    // counts.
    onCheckChange();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy()");
    if (mItemCheckedState != null) {
      mItemCheckedState = null;
    }

    if (mStickerSettingAdapter != null) {
      mStickerSettingAdapter.recycleBitmap();
    }

    StickerOrderManager.getInstance().requestLoadStickerOrder();
    AgifManager.getInstance().removeAgifListener(mAgifListener);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home finishes the screen. Delete opens the dialog and then still reaches the superclass
        // call.
        finish();
        return true;
      case R.id.delete_menu:
        showDeleteStickerDialog();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can restore the view hierarchy
    super.onRestoreInstanceState(savedInstanceState);
    Log.i(TAG, "onRestoreInstanceState()");

    // Restore sticker order list from savedInstanceState
    ArrayList<StickerSettingOrderInfo> stickerOrderList =
            savedInstanceState.getParcelableArrayList(CURRENT_STICKER_ORDER_LIST);

    // Refresh sticker order list view with restored data
    if (stickerOrderList != null) {
      CopyOnWriteArrayList<StickerSettingOrderInfo> list = new CopyOnWriteArrayList<StickerSettingOrderInfo>();
      for (StickerSettingOrderInfo order : stickerOrderList) {
        list.add(order);
      }
      if (mStickerSettingAdapter != null) {
        mStickerSettingAdapter.setCurrentStickerSettingList(list);
        mStickerSettingAdapter.notifyDataSetChanged();
        onCheckChange();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);
    Log.i(TAG, "onSaveInstanceState()");

    // Save the user's current sticker order list
    if (mStickerSettingAdapter != null) {
      List<StickerSettingOrderInfo> stickerSettingInfoList =
              mStickerSettingAdapter.getCurrentStickerSettingList();
      if (stickerSettingInfoList != null) {
        ArrayList<StickerSettingOrderInfo> stickerOrderList = new ArrayList<StickerSettingOrderInfo>();
        for (StickerSettingOrderInfo order : stickerSettingInfoList) {
          stickerOrderList.add(order);
        }
        savedInstanceState.putParcelableArrayList(CURRENT_STICKER_ORDER_LIST, stickerOrderList);
      }
    }
  }

}
