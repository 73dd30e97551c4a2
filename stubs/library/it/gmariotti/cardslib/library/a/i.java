/*
 * Stand-in for the card library's card header: its title, and the layout that the card view
 * inflates and hands to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}
}
