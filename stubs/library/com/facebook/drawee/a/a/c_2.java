/*
 * Stand-in for the image library's controller builder. The controller it builds is itself: the
 * request that a SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** An animation switch in the library; this stand-in shows still images only. */
	public c_2 a(boolean autoPlay) {
		return this;
	}

	/** The controller that the view had; this stand-in has nothing to reuse from it. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
