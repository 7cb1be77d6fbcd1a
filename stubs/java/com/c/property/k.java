// Stand-in for NineOldAndroids' ArgbEvaluator (obfuscated name), handing on to android.animation.ArgbEvaluator.
package com.c.property;

import android.animation.ArgbEvaluator;

public class k extends ArgbEvaluator {
}
