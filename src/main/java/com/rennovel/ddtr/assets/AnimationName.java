/*
 * Names fixed frame animations, each with a frame duration and an ordered list of region names,
 * and builds the matching libGDX Animation on request.
 */
package com.rennovel.ddtr.assets;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The animation is built on first use from the SLOT atlas, loaded synchronously through Assets, and
 * built again when Assets has loaded that atlas anew, e.g. after Assets.dispose.
 */
public enum AnimationName {
  MACHINE(TextureAtlasName.SLOT,0.05f, "board_answer","board_answer2","board_answer3","board_answer4","board_answer5"),
  MACHINE_RED(TextureAtlasName.SLOT,0.05f, "board_answer","board_answer9","board_answer8","board_answer7","board_answer6"),
  MONEYSLOT(TextureAtlasName.SLOT,0.05f,"board_money","board_money2","board_money3","board_money4","board_money5","board_money6","board_money7");
  
  public Animation<TextureRegion> animation;
  private final TextureAtlasName name;
  private final float delta;
  private final String[] regions;
  /**
   * Atlas instance the cached animation was built from, null until the first getAnimation call.
   */
  private TextureAtlas builtFrom;

  private AnimationName(TextureAtlasName name,float delta,String ...regions) {
    this.name = name;
    this.delta = delta;
    this.regions = regions;
  }

  public Animation<TextureRegion> getAnimation() {
    TextureAtlas atlas = Assets.getInstance().getTextureAtlas(name);
    // This compares references, so a reloaded atlas is a new object and forces a rebuild even
    // under the same path; the initial null forces the first build.
    if (atlas != builtFrom) {
      builtFrom = atlas;
      TextureRegion[] frames=new TextureRegion[regions.length];
     
      for(int i=0;i<frames.length;i++){
        frames[i] = atlas.findRegion(regions[i]);
      }
      // At 0.05 s per frame, the five-frame MACHINE lasts 0.25 s, and NORMAL mode plays once and
      // holds the last frame.
      animation = new Animation<TextureRegion>(delta, frames);
      animation.setPlayMode(Animation.PlayMode.NORMAL);
    }
    return animation;
  }
  
}
