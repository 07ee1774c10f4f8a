/*
 * Texture atlas paths, used as AssetManager keys by Assets.getTextureAtlas; loadSpriter preloads
 * every entry.
 */
package com.rennovel.ddtr.assets;

public enum TextureAtlasName {
  HUD("gfx/hud/hud.atlas"),
  SLOT("gfx/slot/slot.atlas"),
  PARTICLE("gfx/particle/particle.atlas"),
  SPRITERS("gfx/spriters/spriters.atlas"),
  LOGIN("gfx/login/login.atlas"),
  FREELIVE("gfx/freelive/freelive.atlas"),
  ;
  public String name;
  private TextureAtlasName(String name) {
    this.name=name;
  }
}
