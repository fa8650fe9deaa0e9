/*
 * Background thread that records a video through the "videocamera" connector and puts the result
 * into the owning capture view. It first calls "start" with the context. On success it calls "get"
 * with the view's width and height, and on failure it shows an error through the channel instance.
 * A non-empty returned path becomes the view's text and video. When attachments are supported, the
 * file name replaces the path as the text, and the file's name and bytes also become the view's
 * value.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

class VideoCameraThread extends Thread {

    final VideoCaptureView owner;

    VideoCameraThread(VideoCaptureView videocaptureview, String s) {
        super(s);
        this.owner = videocaptureview;
    }

    public void run() {
        Dictionary2 args = new Hashtable();
        args.put("context", owner.getContext());
        Dictionary2 rst = (Dictionary2) ConnectorRegistry.execute("videocamera", "start", args);
        // toBoolean gets false as its default, so a missing success flag counts as failure.
        if (ValueUtils.toBoolean(rst.get("success"), false)) {
            // Width and height stay -1 unless setSize was called on the view.
            args.put("width", owner.width);
            args.put("height", owner.height);
            rst = (Dictionary2) ConnectorRegistry.execute("videocamera", "get", args);
            // An empty or missing path, as after a cancelled capture, leaves the view unchanged.
            if (!StringUtils.isNullOrEmpty((String) rst.get("path"))) {
                String f = (String) rst.get("path");
                if (Attachment.isAttachmentsSupported()) {
                    // The file name is the part after the last separator; e.g. "videos/clip.mp4"
                    // with "/" as the separator gives "clip.mp4".
                    String fileName = f.substring(f.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
                    Dictionary2 file = new Hashtable();
                    file.put("name", fileName);
                    file.put("data", FileAccess.readBytes(f));
                    owner.setValue(file);
                    owner.setText(fileName);
                    owner.setVideo(f);
                } else {
                    owner.setText(f);
                    owner.setVideo(f);
                }

            }
        } else {
            ((ChannelApplication)((MOREActivity)owner.getContext()).getApplicationContext()).getChannelInstance().showErrorText("Can't initiate video camera.");
        }
    }
}
