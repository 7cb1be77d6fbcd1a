// Stand-in for NineOldAndroids' listener type that the app implements (obfuscated name); its callbacks are those of com.c.property.b.
package com.c.a;

public interface b extends com.c.property.b {
}
