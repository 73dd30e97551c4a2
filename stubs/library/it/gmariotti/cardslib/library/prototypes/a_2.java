/*
 * Stand-in for the card library's card with a list of rows: w() builds the header, the card's own
 * set-up and the rows that the card view shows.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;
	public boolean dividers = true;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	/** The row layout. */
	public abstract int d();

	/** Fills one inflated row. */
	public abstract View a(c_2 row, View view);

	/** Whether the card view draws dividers between the rows. */
	public void a(boolean dividers) {
		this.dividers = dividers;
	}

	@Override
	public void w() {
		header = a();
		b();
		rows = c();
	}

	public static class c_2 {
	}

	/** A row that runs its listener when tapped. */
	public static class a_3 extends c_2 {
		public d_2 listener;

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public interface d_2 {
		void a(c_2 row);
	}
}
