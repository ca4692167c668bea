package intro;

import com.jaldavia.app.intro.BaseIntroductionActivity;

/**
 * An intro pager whose image above the pages is the feature's logo.
 */
public abstract class IntroActivity extends BaseIntroductionActivity {

	protected abstract int getLogoResId();

	@Override
	protected int getBackgroundResId() {
		return getLogoResId();
	}
}
