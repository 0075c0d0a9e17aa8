package com.my.target.ads;

import android.content.Context;

import adstub.PlaceholderView;

/** Stand-in for myTarget's banner view (see adstub.PlaceholderView); its listener hears nothing, so a load only shows the placeholder. */
public class MyTargetView extends PlaceholderView {
    private int slotId;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
    }

    public void load() {
        later(new Runnable() {
            @Override
            public void run() {
                if (slotId != 0) {
                    showLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        clear();
    }

    public interface MyTargetViewListener {
    }
}
