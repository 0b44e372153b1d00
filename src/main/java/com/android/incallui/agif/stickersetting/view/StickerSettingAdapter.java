/*
 * Binds sticker order entries to StickerSettingItem rows and keeps their check state on the
 * entries themselves, reporting each checkbox change to a CheckChangeListener. Its list is a
 * snapshot built from StickerOrderManager's order list, position for position. Rebuilds carry
 * existing checks over by package name. The install type decides which stickers can be checked and
 * deleted. As the drag-and-drop controller, it applies each drop to both its own list and the
 * manager's list, then rewrites every order value. Deletion hands the checked entries to the
 * manager.
 */
package com.android.incallui.agif.stickersetting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.stickersetting.model.StickerSettingOrderInfo;
import com.android.incallui.agif.stubapp.AgifStubAppManager;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.animation.SemAbsDragAndDropAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerSettingAdapter extends BaseAdapter implements SemAbsDragAndDropAnimator.DragAndDropController {
  private static final String TAG = "StickerSettingAdapter";

  private Context mContext;
  /**
   * Positions match StickerOrderManager's order list index for index, which changeItemPosition
   * depends on. Stays null if the manager had no list when the first clone ran.
   */
  private List<StickerSettingOrderInfo> mStickerSettingOrderInfoList;
  private CheckChangeListener mCheckChangeListener;

  public StickerSettingAdapter(Context mContext) {
    super();
    this.mContext = mContext;
    cloneStickerSettingInfo();
  }

  /**
   * DOWNLOAD stickers are always removable, and STUB stickers are removable only when
   * AgifStubAppManager reports the package installed. PRELOAD, any other type, and null are not
   * removable.
   */
  private boolean canRemove(StickerSettingOrderInfo stickerInfo) {
    if (stickerInfo == null) {
      return false;
    }
    String installType = stickerInfo.getInstallType();
    if (installType == null) {
      return false;
    }
    boolean retval = false;
    switch (installType) {
      case "DOWNLOAD":
        retval = true;
        break;
      case "STUB": {
        retval = AgifStubAppManager.getInstance().isInstalledPackage(stickerInfo);
        break;
      }
      case "PRELOAD":
      default:
        break;
    }
    return retval;
  }

  /**
   * Linear search that returns the first entry with a matching package name, or null when either
   * argument is null or nothing matches.
   */
  private StickerSettingOrderInfo getStickerSettingInfoByAppID(
          List<StickerSettingOrderInfo> stickerSettingOrderInfoList,
          String packageName) {
    if (stickerSettingOrderInfoList == null || packageName == null) {
      return null;
    }
    for (StickerSettingOrderInfo stickerSettingInfo : stickerSettingOrderInfoList) {
      if (packageName.equals(stickerSettingInfo.getPackageName())) {
        return stickerSettingInfo;
      }
    }
    return null;
  }

  private boolean isOldStickerSettingChecked(int position) {
    if (mStickerSettingOrderInfoList != null &&
            mStickerSettingOrderInfoList.size() > position) {
      return mStickerSettingOrderInfoList.get(position).isChecked();
    }
    return false;
  }

  /**
   * If no sticker is removable the checkbox is hidden on every row. Otherwise it is shown but
   * disabled for non-removable rows, and it appears checked only when the entry is both checked
   * and removable. Each bind replaces the listeners left on a recycled row, and the click handler
   * keeps the canRemove value computed here. End-side padding goes on the left in right-to-left
   * layouts.
   */
  private void prepareStickerSettingItem(final StickerSettingOrderInfo stickerOrder, CustomViewHolder holder) {
    final StickerSettingItem listItem = holder.getStickerSettingItem();
    if (stickerOrder != null) {
      boolean isRtl = InCallUtils.isRtl();
      final boolean canRemove = canRemove(stickerOrder);
      final int visibleRemoveableItem = getNumOfRemovableItem();
      listItem.setShowCheckbox((visibleRemoveableItem == 0) ? View.GONE : View.VISIBLE);
      listItem.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (mCheckChangeListener != null) {
            mCheckChangeListener.onCheckChange();
          }
        }
      });
      final boolean isChecked = stickerOrder.isChecked();
      listItem.getCheckBox().setEnabled(canRemove);
      listItem.setChecked(isChecked && canRemove);
      int padding = (int)mContext.getResources().getDimension(R.dimen.sticker_setting_list_padding_end);
      listItem.setPadding(isRtl ? padding: 0, 0, isRtl ? 0 : padding,0);
      listItem.setStickerTitle(stickerOrder.getTitle());
      listItem.setStickerArtist(stickerOrder.getArtist());
      listItem.setStickerImage(stickerOrder.getTrayIconOnAsBitmap(), 0);
      listItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          setCheckedListItem(canRemove, listItem, stickerOrder);
        }
      });
      listItem.setTag(R.id.tag_agif_data, stickerOrder.getPackageName());
    }
  }

  /**
   * Carries each old entry's check to the new entry with the same package, clearing it if that
   * sticker is no longer removable. For example, a checked sticker now reported as PRELOAD comes
   * back unchecked. New entries with no old match keep whatever state they were built with.
   */
  private void preserveCheckedData(List<StickerSettingOrderInfo> newStickerSettingInfoList) {
    if (mStickerSettingOrderInfoList != null) {
      for (StickerSettingOrderInfo oldStickerSettingInfo : mStickerSettingOrderInfoList) {
        boolean isChecked = oldStickerSettingInfo.isChecked();
        StickerSettingOrderInfo newStickerSettingInfo =
                getStickerSettingInfoByAppID(
                        newStickerSettingInfoList,
                        oldStickerSettingInfo.getPackageName());
        if (newStickerSettingInfo != null) {
          newStickerSettingInfo.setChecked(canRemove(newStickerSettingInfo) && isChecked);
        }
      }
    }
  }

  /**
   * Taps on non-removable rows are ignored. Otherwise the row's current box state is inverted and
   * written to both the entry and the row.
   */
  private void setCheckedListItem(
          final boolean removeable,
          final StickerSettingItem listItem,
          final StickerSettingOrderInfo stickerOrder) {
    if (removeable) {
      final boolean checked = !listItem.getCheckBox().isChecked();
      stickerOrder.setChecked(checked);
      listItem.setChecked(checked);
    }
  }

  /**
   * Every row can be dragged and dropped at any position.
   */
  public boolean canDrag(final int position) {
    return true;
  }

  public boolean canDrop(final int startPos, final int destPos) {
    return true;
  }

  public int getCheckedCount() {
    int checkedCount = 0;
    for (StickerSettingOrderInfo stickerSettingInfo : mStickerSettingOrderInfoList) {
      checkedCount = stickerSettingInfo.isChecked() ? checkedCount + 1 : checkedCount;
    }
    return checkedCount;
  }

  @Override
  public int getCount() {
    return mStickerSettingOrderInfoList != null ? mStickerSettingOrderInfoList.size() : 0;
  }

  public List<StickerSettingOrderInfo> getCurrentStickerSettingList() {
    return mStickerSettingOrderInfoList;
  }

  @Override
  public Object getItem(final int position) {
    return mStickerSettingOrderInfoList != null ? mStickerSettingOrderInfoList.get(position) : null;
  }

  /**
   * Ids are positions, so they change whenever items are reordered.
   */
  @Override
  public long getItemId(final int position) {
    return position;
  }

  /**
   * A result of 0 makes the activity switch to reorder-only mode.
   */
  public int getNumOfRemovableItem() {
    int count = 0;
    for (final StickerSettingOrderInfo mStickerOrderItem : mStickerSettingOrderInfoList) {
      count = canRemove(mStickerOrderItem) ? count + 1 : count;
    }
    return count;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    // Load the viewHolder Item.
    if (mStickerSettingOrderInfoList == null) {
      Log.e(TAG, "getView: mStickerSettingOrderInfoList is NULL.");
      return convertView;
    } else {
      StickerSettingOrderInfo stickerOrder = mStickerSettingOrderInfoList.get(position);

      CustomViewHolder viewHolder;
      // A recycled view is reused only if it carries a holder under tag_agif_viewholder. Anything
      // else is replaced by a freshly inflated row.
      if (convertView == null || convertView.getTag(R.id.tag_agif_viewholder) == null) {
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.sticker_setting_list_item, null);
        viewHolder = new CustomViewHolder(convertView);
        convertView.setTag(R.id.tag_agif_viewholder, viewHolder);
      } else {
        viewHolder = (CustomViewHolder) convertView.getTag(R.id.tag_agif_viewholder);
      }
      // Prepare item to put
      if (viewHolder != null) {
        prepareStickerSettingItem(stickerOrder, viewHolder);
      } else {
        Log.d(TAG, "The viewHolder is null");
      }
    }
    return convertView;
  }

  /**
   * Rebuilds the snapshot from StickerOrderManager, keeping checks, before redrawing.
   */
  public void notifyAgifDataSetChanged() {
    cloneStickerSettingInfo();
    this.notifyDataSetChanged();
  }

  /**
   * Checking marks only removable entries, while unchecking clears all of them. With three
   * stickers where one is PRELOAD, checking all marks two.
   */
  public void setAllChecked(final boolean isCheck) {
    for (StickerSettingOrderInfo listItem : mStickerSettingOrderInfoList) {
      if (isCheck) {
        if (canRemove(listItem)) {
          listItem.setChecked(isCheck);
        }
      } else {
        listItem.setChecked(isCheck);
      }
    }
    this.notifyDataSetChanged();
  }

  public void setCheckChangeListener(CheckChangeListener listener) {
    mCheckChangeListener = listener;
  }

  /**
   * Replaces the list as given, without carrying over checks.
   */
  public void setCurrentStickerSettingList(List<StickerSettingOrderInfo> newStickerSettingInfoList) {
    mStickerSettingOrderInfoList = newStickerSettingInfoList;
  }

  /**
   * Applies the same index move to StickerOrderManager's list, then renumbers it in descending
   * order so the top row has the highest value. For example, moving 0 to 2 in [A,B,C,D] gives
   * [B,C,A,D] with orders 4,3,2,1. Each entry is saved through update, and the list is handed back
   * to the manager, so getOrderList must return a CopyOnWriteArrayList.
   */
  public void changeItemPosition(final int fromPos, final int toPos) {
    if (mStickerSettingOrderInfoList != null) {
      if (fromPos != toPos) {
        Log.d(TAG, "changeItemPosition startPos = " + fromPos + ", destPos = " + toPos);
        StickerSettingOrderInfo temp = mStickerSettingOrderInfoList.get(fromPos);
        mStickerSettingOrderInfoList.remove(fromPos);
        mStickerSettingOrderInfoList.add(toPos, temp);
        this.notifyDataSetChanged();
        // Update movements in the stickerOrderInfoList.
        List<AgifOrderInfo> stickerOrderInfoList = StickerOrderManager.getInstance().getOrderList();
        AgifOrderInfo stickerOrderInfo = stickerOrderInfoList.get(fromPos);
        stickerOrderInfoList.remove(fromPos);
        stickerOrderInfoList.add(toPos, stickerOrderInfo);

        int count = getCount();
        // Let's apply the changed order.
        for (int i = 0; i < count; ++i) {
          AgifOrderInfo orderInfo = stickerOrderInfoList.get(i);
          if (orderInfo != null) {
            orderInfo.setOrder(count - i);
            orderInfo.update(mContext);
          }
        }
        StickerOrderManager.getInstance().setAgifStickerOrderInfo((CopyOnWriteArrayList<AgifOrderInfo>) stickerOrderInfoList);
      }
    }
  }

  /**
   * If the manager has no list, the previous snapshot is kept. preserveCheckedData runs before the
   * assignment because it reads the old list from the field.
   */
  public void cloneStickerSettingInfo() {
    List<AgifOrderInfo> stickerOrderList =
            StickerOrderManager.getInstance().getOrderList();
    List<StickerSettingOrderInfo> stickerSettingInfoList =
            new CopyOnWriteArrayList<StickerSettingOrderInfo>();
    if (stickerOrderList != null) {
      for (AgifOrderInfo stickerOrder : stickerOrderList) {
        StickerSettingOrderInfo stickerSettingInfo =
                StickerSettingOrderInfo.from(stickerOrder);
        stickerSettingInfoList.add(stickerSettingInfo);
      }
      preserveCheckedData(stickerSettingInfoList);
      mStickerSettingOrderInfoList = stickerSettingInfoList;
    }
  }

  /**
   * Checked entries are passed as AgifOrderInfo, since StickerSettingOrderInfo is stored in that
   * list type.
   */
  public void deleteCheckedPackages() {
    ArrayList<AgifOrderInfo> mCheckedStickerOrderInfoList = new ArrayList<AgifOrderInfo>();
    Log.d(TAG, "deleteCheckedPackages()");
    for (StickerSettingOrderInfo stickerSettingInfo : mStickerSettingOrderInfoList) {
      if (stickerSettingInfo.isChecked()) {
        Log.d(TAG, "deleteCheckedPackages()-" + stickerSettingInfo);
        mCheckedStickerOrderInfoList.add(stickerSettingInfo);
      }
    }
    StickerOrderManager.getInstance().removeStickerOrder(mCheckedStickerOrderInfoList);
  }

  /**
   * Recycles both tray icons of every entry; the activity calls this from onDestroy.
   */
  public void recycleBitmap() {
    if (mStickerSettingOrderInfoList != null) {
      for (StickerSettingOrderInfo stickerSettingInfo : mStickerSettingOrderInfoList) {
        Bitmap bmpOn = stickerSettingInfo.getTrayIconOnAsBitmap();
        if (bmpOn != null) {
          bmpOn.recycle();
        }
        Bitmap bmpOff = stickerSettingInfo.getTrayIconOffAsBitmap();
        if (bmpOff != null) {
          bmpOff.recycle();
        }
      }
    }
  }

  @Override
  public void dropDone(final int fromPos, final int toPos) {
    changeItemPosition(fromPos, toPos);
  }


  /**
   * Implemented by the activity to refresh its header and delete item.
   */
  interface CheckChangeListener {
    public void onCheckChange();
  }

  interface LongClickListener {
    public void onLongClick(View view);
  }

  /**
   * The inflated row root is cast to StickerSettingItem, so the row layout's root must be of that
   * type.
   */
  private static class CustomViewHolder {
    private StickerSettingItem mStickerSettingItem;

    public CustomViewHolder(View itemViewHolder) {
      mStickerSettingItem = (StickerSettingItem) itemViewHolder;
    }

    public StickerSettingItem getStickerSettingItem() {
      return mStickerSettingItem;
    }
  }
}
