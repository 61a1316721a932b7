package app.core.feature.floating.pager;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the real-time voice effects, in the order of the index stored for the real-time voice.
 */
public class EffectNames {
    public static List<String> names = Arrays.asList("原声", "大叔", "萝莉", "男变女", "女变男", "机器人", "回音", "怪兽");
}
