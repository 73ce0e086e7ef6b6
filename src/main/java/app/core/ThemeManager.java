package app.core;

/**
 * The colour grade of the scores (1 = usual colours, 2 = the colour-blind palette), kept in the
 * preferences, and the colour scheme the app applies for the usual grade.
 */
public class ThemeManager {

    private static final String KEY_THEME = "engzo.color_grade";

    private static ThemeManager instance;

    private ColorScheme colorScheme = new ColorScheme("#f4395b", "#000000", "#78b769");

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public int getTheme() {
        return AppContext.getInstance().getPreferences().getInt(KEY_THEME, 1);
    }

    public void setTheme(int theme) {
        AppContext.getInstance().getPreferences().edit().putInt(KEY_THEME, theme).commit();
    }

    public void apply(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * The colours of the current grade: grade 2 gives black, orange and blue (Okabe-Ito) for bad, normal
     * and good, as its text on the colour page says.
     */
    public ColorScheme getColorScheme() {
        if (getTheme() == 2) {
            return new ColorScheme("#000000", "#e69f00", "#0072b2");
        }
        return colorScheme;
    }
}
