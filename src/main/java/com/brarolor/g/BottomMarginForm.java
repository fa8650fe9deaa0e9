/*
 * Restyles a header panel. The header is hidden, the panel gets 15 dp side margins and a
 * transparent background, and its bottom margin keeps it to the upper 70% of the usable screen
 * height.
 */
package com.brarolor.g;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.presentation.HeaderPanel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class BottomMarginForm extends HeaderPanel {

  @Override
  protected void updateLayout() {
    super.updateLayout();
    // Usable height is the screen height minus insets[0] and insets[1]; the bottom margin is the
    // remaining 30%, e.g. 2000 px gives 2000 - 1400 = 600 px.
    int screenHeight = DeviceUtils.getScreenSizePx(getContext()).y - (insets[0] + insets[1]);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
    params.rightMargin = params.leftMargin = UiHelper.dpToPxInt(15, getContext());
    params.bottomMargin = screenHeight - (int) (screenHeight * 0.7f);

    if (header != null) {
      header.setVisibility(View.GONE);
    }
  }

  @Override
  protected void setContentView(View panel) {
    super.setContentView(panel);
    panel.setBackgroundColor(Color.TRANSPARENT);
  }
}
