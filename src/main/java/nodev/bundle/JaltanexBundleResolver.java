/*
 * Maps a fixed set of icon names to drawable resources, some from the platform and some from the
 * app.
 */
package nodev.bundle;

import nodev.R;

public class JaltanexBundleResolver implements BundleResolver {

	@Override
	public int resolveToImageResource(String path) {
		// Matching is exact and case-sensitive through equals on each literal, so a null or
		// unknown path, such as Add, falls through every case to -1.
		return "add".equals(path) ? android.R.drawable.ic_menu_add
				: "compose".equals(path) ? R.drawable.ic_menu_compose
				: "action".equals(path) ? R.drawable.ic_menu_play_clip
				: "organize".equals(path) ? R.drawable.ic_menu_archive
				: "bookmarks".equals(path) ? R.drawable.ic_menu_star
				: "search".equals(path) ? android.R.drawable.ic_menu_search
				: "refresh".equals(path) ? R.drawable.ic_menu_refresh
				: "stop".equals(path) ? android.R.drawable.ic_menu_close_clear_cancel
				: "camera".equals(path) ? android.R.drawable.ic_menu_camera
				: "trash".equals(path) ? android.R.drawable.ic_menu_delete
				: "play".equals(path) ? android.R.drawable.ic_media_play
				: "pause".equals(path) ? android.R.drawable.ic_media_pause
				: "rewind".equals(path) ? android.R.drawable.ic_media_rew
				: "fast-forward".equals(path) ? android.R.drawable.ic_media_ff
				: "page-curl".equals(path) ? R.drawable.ic_menu_forward
				: -1;
	}

}
