package com.brarevio.internal.settings;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;

import java.util.Random;

/**
 * Helper class for managing the SDK's feature toggles and their probabilities.
 */
public class FeatureToggles {

  private SharedPreferences _settings;

  public FeatureToggles(SPXContext spxContext) {
    _settings = spxContext.getSettings();
  }

  /**
   * Returns true x percent of the time where x is in [0, 1].
   */
  private boolean calculateProbability(float probability) {
    Random rng = new Random();

    // p is 0..99, so prob ranges over 0.00..0.99. A probability of 0 is never on and 1 is always
    // on. For example, 0.25 is on for p 0..24.
    int p = rng.nextInt(100);
    float prob = p / 100f;

    return prob < probability;
  }

  /**
   * Returns true if the toggled feature is turned on.  If it's missing, the default value is
   * returned.
   */
  public boolean isOn(@NonNull String feature_name, boolean default_value) {
    return _settings.getBoolean(feature_name, default_value);
  }

  /**
   * Calculates whether a feature should be on with the given probability.
   *
   * NOTE: The random value is only recalculated with a new probability.
   */
  public boolean setToggleOnWithProbability(float probability, @NonNull String feature_name) {
    boolean is_on = false;
    String toggle_key = "feature_toggles."+feature_name;
    String prob_key = toggle_key+".probability";
    float old_prob = _settings.getFloat(prob_key, -1f);

    // The roll is stored with its probability and reused until a different probability arrives, so
    // a device keeps its assignment across repeated loads.
    if ((old_prob == -1f) || (old_prob != probability)) {
      is_on = calculateProbability(probability);

      SharedPreferences.Editor editor = _settings.edit();
      editor.putFloat(prob_key, probability);
      editor.putBoolean(toggle_key, is_on);
      editor.apply();
    } else {
      is_on = _settings.getBoolean(toggle_key, false);
    }

    return is_on;
  }
}
