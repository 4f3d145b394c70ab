// Stand-in for the Pgyer AppBean (the new version's download address).
package com.pgyersdk.javabean;

public class AppBean {
	private String downloadURL;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
