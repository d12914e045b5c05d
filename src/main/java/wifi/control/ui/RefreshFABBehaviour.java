/*
 * CoordinatorLayout behaviour that ties a floating action button to the image view with id
 * loading. The button shrinks to zero scale while that view is invisible and returns to full size
 * otherwise.
 */
package wifi.control.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import wifi.control.R;

public class RefreshFABBehaviour extends FloatingActionButton.Behavior {

    public RefreshFABBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof ImageView && dependency.getId() == R.id.loading;

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency.getVisibility() == View.INVISIBLE) {
            child.setScaleX(0f);
            child.setScaleY(0f);
        } else {
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
        // Returns false because only the scale changes; the button's size and position stay as
        // laid out.
        return false;
    }
}
