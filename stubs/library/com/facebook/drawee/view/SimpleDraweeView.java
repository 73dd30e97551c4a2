/*
 * Stand-in for the image library's image view: shows a controller's request the plain way an
 * ImageView can, a drawable by its id and an image by its Uri.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class SimpleDraweeView extends ImageView {
	private PipelineDraweeControllerBuilder controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PipelineDraweeControllerBuilder getController() {
		return controller;
	}

	public void setController(PipelineDraweeControllerBuilder controller) {
		this.controller = controller;
		// Shows the image at once through ImageView, unlike the library's view, which loads it
		// asynchronously through its image pipeline.
		if (controller.request.drawableId != 0) {
			setImageResource(controller.request.drawableId);
		} else {
			setImageURI(controller.request.uri);
		}
	}
}
