package com.prilania.peppypairs;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: the engine's player, also opened by a tapped notification.
 */
public class NativeActivityExtension extends UnityPlayerActivity {
}
