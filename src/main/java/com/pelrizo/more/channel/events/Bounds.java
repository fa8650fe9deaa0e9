/*
 * Holds four public, mutable int edge values (left, top, right, bottom), all set together by the
 * constructor.
 */
package com.pelrizo.more.channel.events;

    public class Bounds {
        public int left, top, right, bottom;

        public Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
