// Stand-in for multi-image-selector (me.nereo.multi_image_selector.MultiImageSelector): the builder
// that starts MultiImageSelectorActivity for a result.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    private int mMaxCount = 9;
    private ArrayList<String> mOriginData;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** This picker has no camera item, so only false (what every caller passes) is honoured. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** Most images the user may pick. */
    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    /** Several images may be picked (the only mode of this picker). */
    public MultiImageSelector multi() {
        return this;
    }

    /** Paths that start out selected. */
    public MultiImageSelector origin(ArrayList<String> images) {
        mOriginData = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mOriginData);
        activity.startActivityForResult(intent, requestCode);
    }
}
