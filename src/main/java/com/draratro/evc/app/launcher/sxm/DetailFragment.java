/*
 * Abstract detail screen that binds its views in d() and renders them from a PlaybackState through
 * four updaters: header, status panel (signal icon and three-digit counter), list rows and footer.
 * Row content arrives as DetailItem objects: the category picks the target view and the display
 * picks the text written. y() renders from getServiceConnector() and isBookSource() from the state
 * given to setState(). The view fields are null before d() and after A(), so every updater depends
 * on d() having run.
 */
package com.draratro.evc.app.launcher.sxm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

public abstract class DetailFragment extends BaseLauncherFragment {

	protected static final String TAG = DetailFragment.class.getSimpleName();
	private TextView titleText = null;
	private RelativeLayout panel = null;
	private ImageView iconView = null;
	private TextView countText = null;
	private TextView subtitleText = null;
	private TextView itemText = null;
	private RelativeLayout secondaryPanel = null;
	private TextView row1Text = null;
	private TextView row2Text = null;
	private TextView row3Text = null;
	private FrameLayout listContainer = null;
	private RelativeLayout footerPanel = null;
	private PlaybackState state;

	/**
	 * Defaults to category 6, which bindRow ignores, display 0, which bindText writes as empty
	 * text, and an empty string.
	 */
	public class DetailItem {
		private int category = 6;

		public int getDisplay() {
			return display;
		}

		public void setDisplay(int value) {
			display = value;
		}

		private int display = 0;

		public void setText(String value) {
			text = value;
		}

		public String getText() {
			return text;
		}

		public void setCategory(int value) {
			category = value;
		}

		public int getCategory() {
			return category;
		}

		private String text = "";

	};

	/**
	 * Status selects the branch in every updater and in updateItem; with no state, the updaters
	 * assume status 3, count 0 and not selected.
	 */
	protected class PlaybackState {

		public int getCount() {
			return count;
		}

		public void setCount(int value) {
			count = value;
		}

		public void setInfo(KeyActionList value) {
			info = value;
		}

		public void setSelected(boolean value) {
			selected = value;
		}

		private int status = 0;
		private int count = 0;
		private int value = 0;
		private int level = 0;
		private boolean selected;
		private KeyActionList info = new KeyActionList();

		public PlaybackState() {

		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int value) {
			status = value;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int value) {
			level = value;
		}

		public KeyActionList getInfo() {
			return info;
		}

		public boolean isSelected() {
			return selected;
		}

	};

	private void setHeaderVisible(boolean visible) {
		if (visible == true) {
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears the single-row text, the three list rows and the list header. bindRow and
	 * updateStatus call it before writing a search view, so no earlier rows remain.
	 */
	private void registerHandler() {
		itemText.setText("");

		row1Text.setText("");
		row2Text.setText("");
		row3Text.setText("");

		subtitleText.setText("");
	}

	// Cuts the text once its width (1 per Latin-1 char, 2 otherwise) passes 128.
	private String truncateText(String name) {
		int textLength = 0;

		for (int i = 0; i < name.length(); i++) {
			int size;
			char c = (char) name.charAt(i);

			if (c < 0x0100) {
				size = 1;
			} else {
				size = 2;
			}

			textLength += size;

			if ((textLength) > 128) {
				// Cutting at i drops the character that crossed the limit. For example, 127
				// Latin-1 characters followed by one two-wide character reach 129 at i = 127, so
				// only the first 127 characters are kept; exactly 128 Latin-1 characters stay
				// whole.
				name = name.substring(0, i);
				break;
			}
		}

		return name;
	}

	private void updateHeader(PlaybackState state) {
		int count = 0;
		int status = 3;

		if (state != null) {
			count = state.getCount();
			status = state.getStatus();
		}

		String titleString = b(R.string.sxm_title);

		// Counts 1 to 3 are appended, so count 2 adds "2"; 0, 4 and above leave the plain title.
		if ((count > 0) && (count < 4)) {
			titleString = titleString + Integer.toString(count);
		}

		titleText.setText(titleString);

		switch (status) {
		case 0:
		case 1:
			setHeaderVisible(true);
			break;
		default:
			setHeaderVisible(false);
			break;
		}
	}

	private void setPanelVisible(boolean visible) {
		if (visible == true) {
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.INVISIBLE);
		}
	}

	private void updateStatus(PlaybackState state) {
		int status = 3;

		if (state != null) {
			status = state.getStatus();
		}

		// Status 0 shows the icon level and the state's value as the counter, and 1 shows the
		// level with counter 000 and clears the rows. Status 2 hides the panel without touching
		// its contents. Any other status, including a null state, resets icon and counter before
		// hiding; only cases 0 and 1 read the state, and a null state never reaches them.
		switch (status) {
		case 0:
			setIconLevel(state.getLevel());
			setCountText(state.getValue());
			setPanelVisible(true);
			break;
		case 1:
			setIconLevel(state.getLevel());
			setCountText(-1);
			registerHandler();
			setPanelVisible(true);
			break;
		case 2:
			setPanelVisible(false);
			break;
		default:
			setIconLevel(0);
			setCountText(0);
			setPanelVisible(false);
			break;
		}
	}

	private void updateList(PlaybackState state) {
		int status = 3;

		if (state != null) {
			status = state.getStatus();
		}

		switch (status) {
		case 0:
			// Each item from isServiceConnector() goes through bindRow; a null array leaves the
			// views as they were.
			DetailItem[] list = isServiceConnector();

			if (list != null) {

				for (DetailItem item: list) {
					bindRow(item);
				}

			}

			break;
		case 1:
			setItemVisible(true);
			setSubtitleVisible(false);
			setSecondaryVisible(false);
			setListVisible(false);
			break;
		default:
			setItemVisible(false);
			setSubtitleVisible(false);
			setSecondaryVisible(false);
			setListVisible(false);
			break;
		}
	}

	private void updateFooter(PlaybackState state) {
		boolean selected = false;

		if (state != null) {
			selected = state.isSelected();
		}

		if (selected == true) {
			setFooterVisible(true);
		} else {
			setFooterVisible(false);
		}
	}

	private void setCountText(int value) {

		// Both -1 and 0 show "000". Values up to 999 are zero-padded to three digits, so 42
		// becomes "042"; larger values blank the counter.
		if (value == -1) {
			countText.setText(String.format("%03d", 0));
		} else if (value <= 999) {
			countText.setText(String.format("%03d", value));
		} else {
			countText.setText("");
		}
	}

	private void setIconLevel(int level) {
		// Levels 1 to 6 choose the signal image and show the icon; any other level hides the icon
		// and keeps the old image.
		switch (level) {
		case 1:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar1);
			setIconVisible(true);
			break;
		case 2:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar2);
			setIconVisible(true);
			break;
		case 3:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar3);
			setIconVisible(true);
			break;
		case 4:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar4);
			setIconVisible(true);
			break;
		case 5:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar5);
			setIconVisible(true);
			break;
		case 6:
			iconView.setImageResource(R.drawable.selector_sxm_icon_signalbar_max);
			setIconVisible(true);
			break;
		default:
			setIconVisible(false);
			break;
		}
	}

	private void setIconVisible(boolean visible) {
		if (visible == true) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.INVISIBLE);
		}
	}

	private void setItemVisible(boolean visible) {
		if (visible == true) {
			itemText.setVisibility(View.VISIBLE);
		} else {
			itemText.setVisibility(View.INVISIBLE);
		}
	}

	private void setSubtitleVisible(boolean visible) {
		if (visible == true) {
			subtitleText.setVisibility(View.VISIBLE);
		} else {
			subtitleText.setVisibility(View.INVISIBLE);
		}
	}

	private void setListVisible(boolean visible) {
		if (visible == true) {
			listContainer.setVisibility(View.VISIBLE);
		} else {
			listContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void setSecondaryVisible(boolean visible) {
		if (visible == true) {
			secondaryPanel.setVisibility(View.VISIBLE);
		} else {
			secondaryPanel.setVisibility(View.INVISIBLE);
		}
	}

	private void setFooterVisible(boolean visible) {
		if (visible == true) {
			footerPanel.setVisibility(View.VISIBLE);
		} else {
			// Only the footer uses GONE, so it gives up its layout space when hidden; the other
			// helpers use INVISIBLE, which keeps the space.
			footerPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void A() {
		// The references are cleared before super.A(); until d() binds them again, any updater or
		// bindRow call would hit a null field.
		titleText = null;
		panel = null;
		iconView = null;
		countText = null;
		itemText = null;
		subtitleText = null;
		secondaryPanel = null;
		row1Text = null;
		row2Text = null;
		row3Text = null;
		listContainer = null;
		footerPanel = null;
		super.A();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sxm_detail_view, container, false);
		return view;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

	}

	void bindText(TextView view, DetailItem item) {
		if (item == null) {
			view.setText("");
			return;
		}

		// Display 1 writes the preset_none_key string, 2 writes the item text as cut by
		// truncateText, and 0 or any other value clears the view.
		switch (item.getDisplay()) {
		case 1:
			view.setText(R.string.preset_none_key);
			break;
		case 2:
			String text = item.getText();
			text = truncateText(text);
			if (text != null) {
				view.setText(text);
			} else {
				view.setText(item.getText());
			}
			break;
		case 0:
		default:
			view.setText("");
			break;
		}

	}

	public void updateItem(DetailItem item) {
		int status = 3;

		if (state != null) {
			status = state.getStatus();
		}

		// Status 0 accepts every item and status 1 accepts only category 0. Any other status, or
		// no state, ignores the item.
		switch (status) {
		case 0:
			bindRow(item);
			break;
		case 1:

			if (item.getCategory() == 0) {
				bindRow(item);
			}

			break;
		default:
			break;
		}
	}

	public void setState(PlaybackState value) {
		state = value;
	}

	/**
	 * Renders from the field set by setState, in the same order as y(); with no state set it shows
	 * the null-state defaults.
	 */
	public void isBookSource() {
		updateHeader(state);
		updateStatus(state);
		updateList(state);
		updateFooter(state);
	}

	/**
	 * Returns null as written, so y() renders the null-state defaults unless a subclass returns a
	 * state.
	 */
	public PlaybackState getServiceConnector() {
		return null;
	}

	/**
	 * Returns null as written, so the status-0 branch of updateList binds no rows.
	 */
	public DetailItem[] isServiceConnector() {
		return null;
	}

	public void bindRow(DetailItem item) {
		// A null item maps to category 6, which falls to the default and changes nothing.
		int category = (item != null) ? item.getCategory() : 6;

		switch (category) {
		case 0:
			// This branch reads the state field, so setState must have been called first. In
			// status 1 the item's text is replaced by the band_search prefix plus at most 8
			// characters of the old text, so "ABCDEFGHIJ" becomes the prefix followed by
			// "ABCDEFGH". Only display 2 then shows this text; any other display blanks the row.
			if (state.getStatus() == 1) {
				registerHandler();
				String status = o().getText(R.string.band_search).toString();

				if (item.getText().length() > 8) {
					status += item.getText().substring(0, 8);
				} else {
					status += item.getText();
				}

				item.setText(status);

				if (2 == item.getDisplay()) {
					bindText(itemText, item);
				} else {
					bindText(itemText, null);
				}

				setItemVisible(true);
				setSubtitleVisible(false);
				setSecondaryVisible(false);
				setListVisible(false);
			} else {
				bindText(itemText, item);
				setItemVisible(true);
				setSubtitleVisible(true);
				setSecondaryVisible(true);
				setListVisible(true);

			}

			break;
		// Categories 1 to 4 write into row 1, row 2, row 3 and the list header respectively, and
		// each shows the full list layout.
		case 1:
			bindText(row1Text, item);
			setItemVisible(true);
			setSubtitleVisible(true);
			setSecondaryVisible(true);
			setListVisible(true);
			break;
		case 2:
			bindText(row2Text, item);
			setItemVisible(true);
			setSubtitleVisible(true);
			setSecondaryVisible(true);
			setListVisible(true);
			break;
		case 3:
			bindText(row3Text, item);
			setItemVisible(true);
			setSubtitleVisible(true);
			setSecondaryVisible(true);
			setListVisible(true);
			break;
		case 4:
			bindText(subtitleText, item);
			setItemVisible(true);
			setSubtitleVisible(true);
			setSecondaryVisible(true);
			setListVisible(true);
			break;
		case 5:
			// Category 5 clears the rows and shows only the sxm_screen_search text in the single
			// row.
			registerHandler();
			itemText.setText(R.string.sxm_screen_search);
			setItemVisible(true);
			setSubtitleVisible(false);
			setSecondaryVisible(false);
			setListVisible(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);

		// Binds each view field and hides the panel, secondary header, list and footer as soon as
		// each is found, then clears the texts.
		View view = x();

		titleText = (TextView) view.findViewById(R.id.category_text);
		panel = (RelativeLayout) view.findViewById(R.id.sxm_detail_status_panel);
		iconView = (ImageView) view.findViewById(R.id.sxm_detail_status_icon_container);
		countText = (TextView) view.findViewById(R.id.sxm_detail_status_text);
		subtitleText = (TextView) view.findViewById(R.id.sxm_detail_list_header_text);
		itemText = (TextView) view.findViewById(R.id.sxm_detail_list_single_row_text);
		setPanelVisible(false);
		secondaryPanel = (RelativeLayout) view.findViewById(R.id.sxm_detail_list_header_secondary);
		row1Text = (TextView) view.findViewById(R.id.sxm_detail_list_row1_text);
		row2Text = (TextView) view.findViewById(R.id.sxm_detail_list_row2_text);
		row3Text = (TextView) view.findViewById(R.id.sxm_detail_list_row3_text);
		setSecondaryVisible(false);
		listContainer = (FrameLayout) view.findViewById(R.id.sxm_detail_list_list_container);
		setListVisible(false);
		footerPanel = (RelativeLayout) view.findViewById(R.id.sxm_detail_footer);
		setFooterVisible(false);
		registerHandler();

	}

	@Override
	public void y() {
		super.y();

		TextView actionbarTitle = (TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
				.findViewById(R.id.action_bar_title);
		actionbarTitle.setText(R.string.sxm_name);
		PlaybackState state = getServiceConnector();
		updateHeader(state);
		updateStatus(state);
		updateList(state);
		updateFooter(state);

	}

	@Override
	public void z() {
		super.z();
	}
}
