package intro;

import androidx.fragment.app.Fragment;

import com.jaldavia.app.intro.IntroImageFragmentBuilder;

/**
 * Makes the intro pages that show an image (a drawable id) over a text (a string id).
 */
public final class IntroPageFactory {

	private IntroPageFactory() {
	}

	public static Fragment newPage(int icon, int title) {
		return IntroImageFragmentBuilder.create(icon, title);
	}
}
