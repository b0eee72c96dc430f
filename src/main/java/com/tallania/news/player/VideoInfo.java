/*
 * Describes one playable video. When the video is split into sections, it also holds those
 * sections as a list of further VideoInfo objects. The section helpers map between a position in
 * the whole video and a section: getXsection finds the section containing a position,
 * getSectionProgress and getNextSectionProgress give cumulative end and start times, and
 * getStartSectionProgress combines them into an offset inside that section. Section durations are
 * summed in seconds, while play positions are in milliseconds, hence the factor of 1000.
 */
package com.tallania.news.player;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 4013359907381049876L;

	public VideoInfo() {
	}

	private String url;
	private String title;
	private String pid;
	private String shareUrl;

	private String image;
	private String brief;

	private int seekProgress;

	private String jsonObject;

	private List<VideoInfo> sectionList;
	/**
	 * Index of the entry getCurrentSection returns; when sectionList is set, it must be a valid
	 * index into it.
	 */
	private int sectionListPos;

	private float fileSize;
	private int duration;
	private int flags;
	
	private String hls;
	
	private String tongjiTitle;
	
	public String getTongjiTitle() {
		return tongjiTitle;
	}

	public void setTongjiTitle(String tongjiTitle) {
		this.tongjiTitle = tongjiTitle;
	}

	public String getHls() {
		return hls;
	}

	public void setHls(String hls) {
		this.hls = hls;
	}

	public int getSeekProgress() {
		return seekProgress;
	}

	public void setSeekProgress(int seekProgress) {
		this.seekProgress = seekProgress;
	}

	public int getSectionListPos() {
		return sectionListPos;
	}

	public void setSectionListPos(int sectionListPos) {
		this.sectionListPos = sectionListPos;
	}

	public List<VideoInfo> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<VideoInfo> sectionList) {
		this.sectionList = sectionList;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public float getFileSize() {
		return fileSize;
	}

	public void setFileSize(float fileSize) {
		this.fileSize = fileSize;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(String jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Returns null when there is no section list; otherwise returns the entry at sectionListPos,
	 * and the list lookup throws if that position is outside the list.
	 */
	public VideoInfo getCurrentSection() {

		VideoInfo v = null;

		if (sectionList != null) {
			v = sectionList.get(sectionListPos);

		}

		return v;
	}

	/**
	 * Sums the durations of sections 0 to pos-1, which is the start time in seconds of section
	 * pos; pos 0 or below gives 0. With durations 30, 45 and 20, pos 2 gives 75.
	 */
	public int getNextSectionProgress(int pos) {

		int total = 0;

		if (sectionList != null) {

			for (int j = 0; j <= pos - 1; j++) {

				VideoInfo v = sectionList.get(j);

				total = total + v.getDuration();

			}

		}

		return total;
	}

	/**
	 * Sums sections 0 through pos inclusive, giving the end time in seconds of section pos; with
	 * durations 30, 45 and 20, pos 1 gives 75. pos must be below the list size.
	 */
	public int getSectionProgress(int pos) {

		int total = 0;

		if (sectionList != null) {

			for (int j = 0; j <= pos; j++) {

				VideoInfo v = sectionList.get(j);

				total = total + v.getDuration();

			}

		}

		return total;
	}

	/**
	 * Returns the first section whose cumulative end, in milliseconds, is greater than the
	 * position. With durations 30, 45 and 20 and a position of 50000 ms, the running totals are
	 * 30000 (not greater) and then 75000, so section 1 is chosen. A position at or past the total
	 * length, or a null list, gives section 0.
	 */
	public int getXsection(int playSeekProgress) {

		int section = 0;

		int total = 0;

		if (sectionList != null) {

			for (int j = 0; j < sectionList.size(); j++) {

				VideoInfo v = sectionList.get(j);

				total = total + v.getDuration();

				if (playSeekProgress < total * 1000) {
					section = j;
					break;
				}

			}

		}

		return section;
	}

	public int getStartSectionProgress(int playSeekProgress) {

		int time = 0;

		if (sectionList != null) {

			int Xsection = getXsection(playSeekProgress);
			int sectionProgress = getSectionProgress(Xsection) * 1000;
			// The section's duration minus the time left until its end is the offset into it:
			// continuing the example, 45000 - (75000 - 50000) = 20000 ms into section 1.
			time = sectionList.get(Xsection).getDuration() * 1000 - (sectionProgress - playSeekProgress);

		}

		return time;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
