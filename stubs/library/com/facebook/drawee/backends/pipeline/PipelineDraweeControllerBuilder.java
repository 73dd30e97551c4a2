/*
 * Stand-in for the image library's controller builder. The controller it builds is itself: the
 * request that a SimpleDraweeView shows.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class PipelineDraweeControllerBuilder {
	public ImageRequestBuilder request;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequestBuilder request) {
		this.request = request;
		return this;
	}

	/** This stand-in shows still images only. */
	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
		return this;
	}

	/** The controller that the view had; this stand-in has nothing to reuse from it. */
	public PipelineDraweeControllerBuilder setOldController(PipelineDraweeControllerBuilder oldController) {
		return this;
	}

	public PipelineDraweeControllerBuilder build() {
		// The library's build() returns a new controller object; this stub hands back the builder
		// itself as the controller.
		return this;
	}
}
