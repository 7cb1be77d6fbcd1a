package hu.pelradex.activity;

/**
 * Between calls to a and b, themeChanged stays true, and ThemeClickListener ignores taps during
 * that time.
 */
class ThemeAnimationListener implements com.c.a.b
{
	final ThemeChooserActivity activity;

	ThemeAnimationListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(com.c.a.a_2 animation)
	{
		activity.themeChanged = true;
	}

	@Override
	public void b(com.c.a.a_2 animation)
	{
		activity.themeChanged = false;
	}

	@Override
	public void c(com.c.a.a_2 animation)
	{
	}			
}
