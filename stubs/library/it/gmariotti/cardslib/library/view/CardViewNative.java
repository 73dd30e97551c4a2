/*
 * Stand-in for the card library's card view: shows a built card as its header layout followed by
 * one layout a row, and runs a row's listener when the row is tapped.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * A vertical LinearLayout here, unlike the library's CardViewNative, which extends CardView.
 */
public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setDividerDrawable(getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		a(card);
	}

	/** Replaces the card shown. */
	public void a(a_2 card) {
		this.card = card;
		removeAllViews();
		setShowDividers(card.dividers ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.header.layoutId, this, false);
		card.header.a(header);
		addView(header);
		for (final a_2.c_2 row : card.rows) {
			View view = card.a(row, inflater.inflate(card.d(), this, false));
			if (row instanceof a_2.a_3) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((a_2.a_3) row).listener.a(row);
					}
				});
			}
			addView(view);
		}
	}
}
