/*
 * Builds the whole panel in its constructor from the display metrics and the item list, scaling
 * sizes from a 720 by 1280 reference so the arrow strip lines up at any resolution. The top panel
 * sizes itself to its content, and the bottom panel's scroll list takes the remaining height. Item
 * taps go straight to the running PlusLockActivity, not through LockerCallback. All public methods
 * except releaseTouch go through hideKeyboard, and reset also clears the keyword and scrolls the
 * list back to the top. The numeric ids let other code find the arrow, the search parts and the
 * two panels.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.core.ImageLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;
import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;

import java.util.ArrayList;

/**
 * The content panel LockerLayout slides up: on top the pull arrow (id 5) and the search row (6)
 * with the engine button (7), the keyword field (8) and the search button (9), all in the top
 * panel (20); below, in the bottom panel (21), the contents with their images, each opening its
 * item when tapped. Closed, only the arrow shows, below LockerLayout's buttons and labels.
 */
public class LockerView extends LinearLayout {
	/**
	 * Kept as fields because the keyboard, close and reset methods reach these views after
	 * construction.
	 */
	private final EditText searchInput;
	private final ScrollView itemScroll;

	public LockerView(Context context, ArrayList rewardList, int layoutMode) {
		super(context);
		setOrientation(VERTICAL);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		int pad = (int) (8 * density);
		// 40 dp icons; at density 2.0 this is 80 px, used for the engine icon, the search icon and
		// the field's height.
		int icon = (int) (40 * density);
		// Vertical sizes scale from a 1280 px reference height; a 1920 px screen gives 1.5.
		double heightScale = metrics.heightPixels / 1280.0;
		// Closed, LockerLayout leaves the panel's top 125 of 1280 on screen (130 in layouts 0 and 2).
		// The arrow ends that strip, in its bottom 46 below LockerLayout's buttons, so the search row
		// and the contents come into view only as the panel opens.
		int strip = metrics.heightPixels - (int) (heightScale * (layoutMode == 0 || layoutMode == 2 ? 1150 : 1155));
		// On that 1920 px screen the arrow is (int)(1.5 × 46) = 69 px tall.
		int arrowHeight = (int) (heightScale * 46);

		LinearLayout topPanel = new LinearLayout(context);
		topPanel.setId(20);
		topPanel.setOrientation(VERTICAL);
		topPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView arrow = new ImageView(context);
		arrow.setId(5);
		arrow.setImageBitmap(ImageLoader.loadBitmap(context, ImageLoader.ImageKeys.ARROW_ICON, 0, 0, false));
		// The arrow's width is 48/720 of the screen width, so 72 px on a 1080 px screen.
		LayoutParams arrowParams = new LayoutParams((int) (metrics.widthPixels * 48 / 720.0), arrowHeight);
		// In layout 1 on 1920 px, strip = 1920 − 1732 = 188, so the margin is 188 − 69 = 119; when
		// the strip is shorter than the arrow, the margin is clamped to 0.
		arrowParams.topMargin = Math.max(0, strip - arrowHeight);
		topPanel.addView(arrow, arrowParams);

		LinearLayout searchRow = new LinearLayout(context);
		searchRow.setId(6);
		searchRow.setGravity(Gravity.CENTER_VERTICAL);
		searchRow.setPadding(pad, pad, pad, pad);
		ImageView engineButton = new ImageView(context);
		engineButton.setId(7);
		// The chosen search engine is stored as a long under this key; with nothing stored it is
		// 0, the first icon.
		long engine = PlusLockManager.getInstance(context).loadLong(context, "pluslock_search_web_type", 0L);
		String[] engineIcons = { ImageLoader.ImageKeys.NAVER_ICON, ImageLoader.ImageKeys.DAUM_ICON, ImageLoader.ImageKeys.GOOGLE_ICON };
		// The stored value is clamped to 0..2 before indexing, so 5 shows the last icon and −1 the
		// first, and an out-of-range value can't throw.
		engineButton.setImageBitmap(ImageLoader.loadBitmap(context, engineIcons[(int) Math.max(0, Math.min(2, engine))], icon, icon, false));
		searchRow.addView(engineButton, new LayoutParams(icon, icon));
		searchInput = new EditText(context);
		searchInput.setId(8);
		searchInput.setSingleLine(true);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// The keyboard shows a Go key, but no editor action listener is set here.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
		searchInput.setTextColor(Color.BLACK);
		searchInput.setBackgroundColor(Color.WHITE);
		// Weight 1 with zero width lets the field take all the space between the two icons.
		searchRow.addView(searchInput, new LayoutParams(0, icon, 1f));
		ImageView searchButton = new ImageView(context);
		searchButton.setId(9);
		searchButton.setImageBitmap(ImageLoader.loadBitmap(context, ImageLoader.ImageKeys.SEARCH_ICON, icon, icon, false));
		searchRow.addView(searchButton, new LayoutParams(icon, icon));
		topPanel.addView(searchRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(topPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout bottomPanel = new LinearLayout(context);
		bottomPanel.setId(21);
		bottomPanel.setOrientation(VERTICAL);
		itemScroll = new ScrollView(context);
		LinearLayout items = new LinearLayout(context);
		items.setOrientation(VERTICAL);
		// Each image is the screen width less both side pads, at a 2:1 ratio; 1080 px at density
		// 2.0 gives 1048 × 524.
		int width = context.getResources().getDisplayMetrics().widthPixels - 2 * pad;
		// The raw list is cast item by item, so an entry of any other type throws; an empty list
		// leaves an empty scroll area.
		for (Object entry : rewardList) {
			final ContentItemModel item = (ContentItemModel) entry;
			// One listener per item serves both its image and its label; when no PlusLockActivity
			// is running, a tap does nothing.
			OnClickListener open = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PlusLockActivity.plusLockActivity != null) {
						PlusLockActivity.plusLockActivity.openContent(item);
					}
				}
			};
			RoundedImageView image = new RoundedImageView(context, 12 * density);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams imageParams = new LayoutParams(width, width / 2);
			imageParams.setMargins(pad, pad, pad, 0);
			image.setOnClickListener(open);
			items.addView(image, imageParams);
			if (item.getImageUrl() != null) {
				// The image is requested at the displayed size, so it is loaded at the size the
				// row shows.
				ImageCache.loadImage(context, item.getImageUrl(), image, width, width / 2);
			}
			TextView name = new TextView(context);
			// With both names null the label is empty.
			name.setText(item.getAppName() != null ? item.getAppName() : item.getCampaignName());
			name.setTextColor(Color.WHITE);
			name.setPadding(pad, 0, pad, pad);
			name.setOnClickListener(open);
			items.addView(name);
		}
		itemScroll.addView(items);
		bottomPanel.addView(itemScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Zero height with weight 1 makes the bottom panel fill whatever the top panel leaves.
		addView(bottomPanel, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	private void hideKeyboard() {
		// Focus is cleared first, so the field doesn't keep the cursor or bring the keyboard back.
		searchInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input method service may be missing, in which case only the focus is cleared.
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/** A touch on the panel outside the keyword field ends typing. */
	public void onTouched() {
		hideKeyboard();
	}

	/** The panel is closed: typing ends and the keyword is dropped. */
	public void close() {
		hideKeyboard();
		// The keyword is cleared after the keyboard is hidden, so a closed panel never keeps old
		// text.
		searchInput.setText("");
	}

	/** Lets go of a press the panel's views still show. */
	public void releaseTouch() {
		setPressed(false);
	}

	/** Back to the start: no keyword, the contents at their top. */
	public void reset() {
		// Reuses close for the keyboard and the keyword, then scrolls the item list back to its
		// top.
		close();
		itemScroll.scrollTo(0, 0);
	}

	/** A closed panel has no keyboard. */
	public void setContentShown(boolean shown) {
		// Showing the panel does nothing here; the keyboard appears only when the user focuses the
		// field.
		if (!shown) {
			hideKeyboard();
		}
	}
}
