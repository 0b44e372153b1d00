/*
 * Assembles the option menu state: which menu is active and which is selected, its button list,
 * and the commands that show and dismiss it. A builder can start empty or be seeded from an
 * existing OptionMenuControlData, then adjusted through chained setters. build() returns a view
 * that reads the builder's fields and list when called, not a snapshot, so later setter or clear()
 * calls show through in menus already built. The view's show() and dismiss() run the stored
 * commands, and its equals and toString work from the same live values.
 */
package com.android.incallui.viewmodel.data.builder;

import com.android.incallui.common.builder.Buildable;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.OptionMenuIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class OptionMenuControlDataBuilder implements Buildable<OptionMenuControlData> {
    /**
     * Filled only by copying in setMenuItemList, so a caller's list is not held; the built menu
     * hands out this same list.
     */
    private final List<ButtonData> mMenuItemList = new ArrayList<>();
    private OptionMenuIds mActiveOptionMenuIds = OptionMenuIds.INVALID;
    private OptionMenuIds mSelectedOptionMenuIds = OptionMenuIds.INVALID;
    private Command mShowCommand;
    private Command mDismissCommand;

    public OptionMenuControlDataBuilder() {
        // A null source leaves every field at its default: INVALID ids, an empty list and no
        // commands.
        this(null);
    }

    public OptionMenuControlDataBuilder(OptionMenuControlData data) {
        if (data != null) {
            setActiveOptionMenuIds(data.getActiveOptionMenuIds());
            setSelectedOptionMenuIds(data.getSelectedOptionMenuIds());
            setMenuItemList(data.getMenuItemList());
            setCommand(data.getShowCommand(), data.getDismissCommand());
        }
    }

    public OptionMenuControlDataBuilder setActiveOptionMenuIds(OptionMenuIds activeMenuIds) {
        mActiveOptionMenuIds = activeMenuIds;
        return this;
    }

    public OptionMenuControlDataBuilder setSelectedOptionMenuIds(OptionMenuIds selectedOptionMenuIds) {
        mSelectedOptionMenuIds = selectedOptionMenuIds;
        return this;
    }

    public OptionMenuControlDataBuilder setMenuItemList(List<ButtonData> menuItemList) {
        // Clearing first makes this a replacement rather than an append; a null list leaves the
        // menu with no items.
        mMenuItemList.clear();
        if (menuItemList != null) {
            mMenuItemList.addAll(menuItemList);
        }
        return this;
    }

    public OptionMenuControlDataBuilder setCommand(Command showCommand, Command dismissCommand) {
        mShowCommand = showCommand;
        mDismissCommand = dismissCommand;
        return this;
    }

    /**
     * Resets the ids and items but keeps the show and dismiss commands, so a cleared builder still
     * builds a menu whose show() and dismiss() run them.
     */
    public void clear() {
        mMenuItemList.clear();
        mActiveOptionMenuIds = OptionMenuIds.INVALID;
        mSelectedOptionMenuIds = OptionMenuIds.INVALID;
    }

    @Override
    public OptionMenuControlData build() {
        return new OptionMenuControlData() {
            @Override
            public OptionMenuIds getActiveOptionMenuIds() {
                return mActiveOptionMenuIds;
            }

            @Override
            public OptionMenuIds getSelectedOptionMenuIds() {
                return mSelectedOptionMenuIds;
            }

            @Override
            public List<ButtonData> getMenuItemList() {
                return mMenuItemList;
            }

            @Override
            public Command getShowCommand() {
                return mShowCommand;
            }

            @Override
            public void show() {
                // With no command set, show() does nothing; dismiss() below behaves the same way.
                if (mShowCommand != null) {
                    mShowCommand.execute();
                }
            }

            @Override
            public Command getDismissCommand() {
                return mDismissCommand;
            }

            @Override
            public void dismiss() {
                if (mDismissCommand != null) {
                    mDismissCommand.execute();
                }
            }

            @Override
            public boolean equals(Object obj) {
                // The cast makes Java pick the private overload below instead of recursing into
                // this method; objects that are not menus fall back to identity.
                return (obj instanceof OptionMenuControlData) ? equals((OptionMenuControlData) obj)
                    : super.equals(obj);
            }

            private boolean equals(OptionMenuControlData obj) {
                // Compares through the getters, so the other menu may be any implementation; the
                // list check compares items in order.
                return (
                    Objects.equals(getActiveOptionMenuIds(), obj.getActiveOptionMenuIds())
                    && Objects.equals(getSelectedOptionMenuIds(), obj.getSelectedOptionMenuIds())
                    && Objects.equals(getMenuItemList(), obj.getMenuItemList())
                    && Objects.equals(getShowCommand(), obj.getShowCommand())
                    && Objects.equals(getDismissCommand(), obj.getDismissCommand())
                );
            }

            @Override
            public String toString() {
                return (
                    "OptionMenu{"
                    + mActiveOptionMenuIds
                    + ", "
                    + mSelectedOptionMenuIds
                    + ", "
                    + toStringButtonDataList(mMenuItemList)
                    + "}"
                );
            }

            private String toStringButtonDataList(List<ButtonData> menuItemList) {
                // An empty list prints {Empty}, while a list holding only null items prints {}.
                if (menuItemList.isEmpty()) {
                    return "{Empty}";
                }
                StringBuilder sb = new StringBuilder();
                Iterator<ButtonData> iterator = menuItemList.iterator();
                while (iterator.hasNext()) {
                    ButtonData item = iterator.next();
                    // Null entries are skipped and the separator is added only after a first item,
                    // so ids A, null, B print as {A, B}.
                    if (item != null) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(item.getId().toString());
                    }
                }
                return "{" + sb.toString() + "}";
            }
        };
    }
}
