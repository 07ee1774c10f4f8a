/*
 * Spriter projects, each with an SCML path, the atlas holding its images, and a width and height
 * passed to SpriterTexture.
 */
package com.rennovel.ddtr.assets;

public enum SpriterName {
  CHARACTER("gfx/spriters/effect.scml",TextureAtlasName.SPRITERS,1024,1024);
  String name;
  TextureAtlasName pack;
  int width,height;
  private SpriterName(String name,TextureAtlasName pack,int width,int height){
    this.name=name;
    this.pack=pack;
    this.width=width;
    this.height=height;
  }
}
