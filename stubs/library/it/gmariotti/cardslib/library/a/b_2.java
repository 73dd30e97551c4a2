/*
 * Stand-in for the card library's card (no registry serves the library): holds the context that
 * the card's parts are made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}

	/** Builds the card's parts; a plain card has none. */
	public void w() {
	}
}
