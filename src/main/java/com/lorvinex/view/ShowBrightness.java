/*
 * A TextView that shows a brightness percentage and hides itself 2 seconds after each time it is
 * made visible. It is its own Runnable, posted to its own message queue by setVisibility, and
 * run() turns it back to GONE.
 */
package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qpstv.app.R;

public class ShowBrightness extends TextView implements Runnable {

  private boolean cIsDelayed;

  public ShowBrightness(Context context) {
    super(context);
  }

  public ShowBrightness(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ShowBrightness(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Each VISIBLE call restarts the 2000 ms timer by removing any pending run first, so repeated
    // show calls extend the display instead of hiding it early.
    if (visibility == View.VISIBLE) {
      if (cIsDelayed) {
        removeCallbacks(this);
      }
      postDelayed(this, 2000);
      cIsDelayed = true;
    }
  }

  @Override
  public void run() {
    setVisibility(View.GONE);
  }

  public void show(float brightness) {
    // Brightness is expected in the range 0 to 1 and is truncated to a whole percent: 0.456 gives
    // 45.
    this.setText(getContext().getString(R.string.video_light_show, (int) (brightness * 100)));
    this.setVisibility(View.VISIBLE);
  }
}
