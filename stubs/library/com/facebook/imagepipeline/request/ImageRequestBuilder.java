/*
 * Stand-in for the image library's request builder: a request for an image at a Uri or for a
 * drawable of the app.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	public final Uri uri;
	public final int drawableId;

	private ImageRequestBuilder(Uri uri, int drawableId) {
		this.uri = uri;
		this.drawableId = drawableId;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri, 0);
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int drawableId) {
		// The library turns the id into a resource Uri; this stub leaves uri null and keeps the
		// id.
		return new ImageRequestBuilder(null, drawableId);
	}

	/** Builds the request, which this stand-in keeps as the builder itself. */
	public ImageRequestBuilder build() {
		return this;
	}
}
