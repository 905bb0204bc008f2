/*
 * Abstract fragment that receives a generic action, narrows it to TunerState and passes it to the
 * subclass's setTunerState. TunerState is a plain holder of tuner codes, texts and SearchState
 * blocks that execute() resets to defaults, and BaseTunerFragment fills and pushes it.
 * TunerStateListener is the marker type BaseTunerFragment implements.
 */
package com.draratro.evc.app.launcher.fragment;

import com.draratro.evc.app.launcher.SearchState;
import com.draratro.evc.app.launcher.ViewFragment;

public abstract class TunerStateController extends ViewFragment {

	protected abstract void setTunerState(TunerState paramTunerState);

	@Override
	public boolean handleAction(ViewFragment.FragmentAction paramAction) {
		try {
			setTunerState((TunerState) paramAction);
			return true;
		} catch (NullPointerException localNullPointerException) {
			localNullPointerException.printStackTrace();
		} catch (ClassCastException localClassCastException) {
			localClassCastException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
	}

	public static class TunerState extends ViewFragment.FragmentAction {
		private int sourceType;
		private int band;
		private int tuningStep;
		private int stereoMode;
		private int channel;
		private String label;
		private String displayText;
		private SearchState volumeInfo;
		private SearchState subVolumeInfo;
		private SearchState seekInfo;
		private SearchState bandInfo;
		private SearchState presetInfo;
		private SearchState modeInfo;
		private SearchState sourceInfo;
		private SearchState optionInfo;
		private SearchState extraInfo;

		/**
		 * Calling execute() here means a new state starts with zero codes, empty strings and
		 * non-null SearchState objects.
		 */
		public TunerState() {
			execute();
		}

		@Override
		public void execute() {
			super.execute();
			this.sourceType = 0;
			this.band = 0;
			this.tuningStep = 0;
			this.label = "";
			this.channel = 0;
			this.stereoMode = 0;
			this.displayText = "";
			this.seekInfo = new SearchState();
			this.bandInfo = new SearchState();
			this.presetInfo = new SearchState();
			this.volumeInfo = new SearchState();
			this.subVolumeInfo = new SearchState();
			this.modeInfo = new SearchState();
			this.sourceInfo = new SearchState();
			this.optionInfo = new SearchState();
			this.extraInfo = new SearchState();
		}

		public void setBand(int paramInt) {
			this.band = paramInt;
		}

		/**
		 * Setters store the reference as given, so a null from the caller replaces the default
		 * object.
		 */
		public void setSeekInfo(SearchState paramSearchState) {
			this.seekInfo = paramSearchState;
		}

		public void setLabel(String paramString) {
			this.label = paramString;
		}

		public int getBand() {
			return this.band;
		}

		public void setTuningStep(int paramInt) {
			this.tuningStep = paramInt;
		}

		public void setBandInfo(SearchState paramSearchState) {
			this.bandInfo = paramSearchState;
		}

		public void setDisplayText(String paramString) {
			this.displayText = paramString;
		}

		public int getTuningStep() {
			return this.tuningStep;
		}

		public void setSourceType(int paramInt) {
			this.sourceType = paramInt;
		}

		public void setPresetInfo(SearchState paramSearchState) {
			this.presetInfo = paramSearchState;
		}

		public int getSourceType() {
			return this.sourceType;
		}

		public void setStereoMode(int paramInt) {
			this.stereoMode = paramInt;
		}

		public void setVolumeInfo(SearchState paramSearchState) {
			this.volumeInfo = paramSearchState;
		}

		public int getStereoMode() {
			return this.stereoMode;
		}

		public void setChannel(int paramInt) {
			this.channel = paramInt;
		}

		public void setSubVolumeInfo(SearchState paramSearchState) {
			this.subVolumeInfo = paramSearchState;
		}

		public String getLabel() {
			return this.label;
		}

		public void setModeInfo(SearchState paramSearchState) {
			this.modeInfo = paramSearchState;
		}

		public int getChannel() {
			return this.channel;
		}

		public void setSourceInfo(SearchState paramSearchState) {
			this.sourceInfo = paramSearchState;
		}

		public String getDisplayText() {
			return this.displayText;
		}

		public void setOptionInfo(SearchState paramSearchState) {
			this.optionInfo = paramSearchState;
		}

		public SearchState getSeekInfo() {
			return this.seekInfo;
		}

		public void setExtraInfo(SearchState paramSearchState) {
			this.extraInfo = paramSearchState;
		}

		public SearchState getBandInfo() {
			return this.bandInfo;
		}

		public SearchState getPresetInfo() {
			return this.presetInfo;
		}

		public SearchState getVolumeInfo() {
			return this.volumeInfo;
		}

		public SearchState getSubVolumeInfo() {
			return this.subVolumeInfo;
		}

		public SearchState getModeInfo() {
			return this.modeInfo;
		}

		public SearchState getSourceInfo() {
			return this.sourceInfo;
		}

		/**
		 * Prefers sourceInfo when it has search text and falls back to optionInfo otherwise.
		 */
		public SearchState getActiveInfo() {
			return this.sourceInfo.hasSearchText() ? this.sourceInfo : this.optionInfo;
		}

		public SearchState getOptionInfo() {
			return this.optionInfo;
		}

		public SearchState getExtraInfo() {
			return this.extraInfo;
		}
	}

	public static abstract interface TunerStateListener extends ViewFragment.ActionHost {
	}
}
