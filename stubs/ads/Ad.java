/*
 * Stand-in for the advertising service's banner and interstitial ads: it fetches nothing and
 * shows no ad; it keeps the state that the app hands on to it.
 */
package ads;

public class Ad {

	public String state = "created";
	private boolean loaded;

	public void load() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows nothing in this stub, unlike a real ad.
	 */
	public void show() {
	}

	public void resume() {
		state = "resumed";
	}

	public void pause() {
		state = "paused";
	}

	public void destroy() {
		state = "destroyed";
	}
}
