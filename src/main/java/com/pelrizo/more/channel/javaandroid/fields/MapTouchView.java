/*
 * A map view that watches each touch event before the map handles it, to coordinate the host
 * field's pan timer, location source and info overlay. The action of every event is stored in
 * host.mapVersion, which the camera-change listener reads to detect a finished gesture. A release
 * restarts a pending pan timer and refreshes overlays that need it. A drag past the threshold
 * cancels the location source and the pan timer, and on a move it fades out and clears the pan
 * info layout. Attaching to a window marks the map ready and requests the fine-location
 * permission.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

    class MapTouchView extends MapView {

        final MapField host;
        private float downX, downY;
        /**
         * offset is the drag threshold: 10 dp converted to pixels.
         */
        private int offset;

        MapTouchView(MapField host, Context context, GoogleMapOptions options) {
            super(context, options);
            this.host = host;
            offset = UiHelper.dpToPxInt(10f, getContext());
        }


        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            host.mapVersion = ev.getAction();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            }
            if (ev.getAction()==MotionEvent.ACTION_UP) {
                if (host.panPending) {
                    host.panTimer.start();
                }
                if (host.overlaysNeedRefresh) {
                    host.updateOverlayVisibility();
                }
                host.markerClicked =false;
            } else if (Math.abs(ev.getX()-downX)>offset || Math.abs(ev.getY()-downY)>offset) {
                if (host.locationSource != null) {
                    host.locationSource.cancel(true);
                }
                if (host.panTimer != null) {
                    host.panTimer.cancel();
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // The fade starts only while no fade is running and balloonAnimating is unset.
                    // The clear task, posted with a 20 ms delay, empties the layout before the 70
                    // ms fade ends.
                    if (host.panInfoLayout != null && !host.balloonAnimating && !host.balloonAnimator.isRunning()) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(host.panInfoLayout, "alpha", 1, 0);
                        animator.setDuration(70);
                        host.balloonAnimator.play(animator);
                        host.balloonAnimator.start();
                        host.balloonAnimating = true;
                        host.panInfoLayout.postDelayed(new ClearOverlayTask(this), 20);
                    }
                }
            }
            // The event is always passed on, so the map still pans and zooms.
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            host.mapReady = true;
            ((MOREActivity)ConnectorRegistry.getContext()).requestPermission("android.permission.ACCESS_FINE_LOCATION", new LocationPermissionCallback(this));
        }
    }
