package cat.urysoft.legacy.sleepy;

public final class R{private R(){}public static final class drawable{private drawable(){}public static final int icon=2130771968;}}
