/*
 * Groups screen-related state behind one data source. Full-screen model calls are passed straight
 * to a FullScreenRepository that this class creates itself, and it also holds a screen controller
 * that callers set and read back.
 */
package com.android.incallui.modelimpl.screen;

import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.modelimpl.screen.fullscreen.FullScreenRepository;

public class ScreenRepository implements ScreenDataSource {

    private final FullScreenDataSource mFullScreenRepository;
    /**
     * Null until setScreenController is called; the getter returns whatever was last set,
     * including null, without any checks.
     */
    private ScreenController mScreenController;

    public ScreenRepository() {
        // Each ScreenRepository gets its own FullScreenRepository, so full-screen state and
        // listeners are not shared between instances.
        mFullScreenRepository = new FullScreenRepository();
    }

    @Override
    public FullScreenModel getFullScreenModel() {
        return mFullScreenRepository.getFullScreenModel();
    }

    @Override
    public void setFullScreenModel(FullScreenModel model) {
        mFullScreenRepository.setFullScreenModel(model);
    }

    @Override
    public void addFullScreenModelListener(FullScreenDataSource.FullScreenModelListener listener) {
        mFullScreenRepository.addFullScreenModelListener(listener);
    }

    @Override
    public void removeFullScreenModelEventListener(FullScreenDataSource.FullScreenModelListener listener) {
        mFullScreenRepository.removeFullScreenModelEventListener(listener);
    }

    @Override
    public void setScreenController(ScreenController screenController) {
        mScreenController = screenController;
    }

    @Override
    public ScreenController getScreenController() {
        return mScreenController;
    }
}
