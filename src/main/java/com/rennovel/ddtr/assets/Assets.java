/*
 * Central cache for game media, reached through a lazily created singleton. Textures, atlases,
 * music and sounds go through one AssetManager: each getter queues the file and blocks in
 * finishLoading on the first request, so callers get a loaded object. Fonts, particle effects and
 * Spriter projects are built by hand and kept in maps keyed by their enum. dispose releases all of
 * it and drops the singleton, so the next getInstance starts with empty caches and a new
 * AssetManager.
 */
package com.rennovel.ddtr.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map.Entry;

public class Assets {

  /**
   * Created lazily by getInstance and reset to null by dispose.
   */
  private static Assets instance;
  private AssetManager assetManager = new AssetManager();
  private HashMap<FontName, BitmapFont> fonts = new HashMap<>();
  private HashMap<ParticleName, ParticleEffect> effects = new HashMap<>();
  private HashMap<SpriterName, SpriterTexture> spriters = new HashMap<>();
  
  /**
   * Every glyph a generated font can draw, since getFont passes this as
   * FreeTypeFontParameter.characters; a character missing here has no glyph in the font.
   */
  public static final String CHARSET= "Ffa\u00e1\u00e0\u1ea3\u00e3\u1ea1\u0103\u1eaf\u1eb3\u1eb1\u1eb5\u1eb7\u00e2\u1ea5\u1ea9\u1ea7\u1eab\u1eadbcd\u0111e\u00e9\u1ebb\u00e8\u1ebd\u1eb9\u00ea\u1ebf\u1ec3\u1ec1\u1ec5\u1ec7ghi\u00ed\u1ec9\u00ec\u0129\u1ecbjklmno\u00f3\u00f2\u1ecf\u00f5\u1ecd\u00f4\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3pqrstu\u00fa\u00f9\u1ee7\u0169\u1ee5\u01b0\u1ee9\u1eeb\u1eed\u1eef\u1ef1vxy\u00fd\u1ef3\u1ef9\u1ef7\u1ef5wz A\u00c1\u00c0\u1ea2\u00c3\u1ea0\u0102\u1eb0\u1eae\u1eb2\u1eb4\u1eb6\u00c2\u1ea6\u1ea4\u1ea8\u1eaa\u1eacBCD\u0110E\u00c9\u00c8\u1eba\u1ebc\u1eb8\u00ca\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6GHI\u00cd\u00cc\u1ec8\u0128\u1ecaJKLMNO\u00d3\u00d2\u1ece\u00d5\u1ecc\u00d4\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u01a0\u1eda\u1edc\u1ede\u1ee0\u1ee2PQRSTU\u00da\u00d9\u1ee6\u0168\u1ee4\u01af\u1ee8\u1eea\u1eec\u1eee\u1ef0VXY\u00dd\u1ef2\u1ef6\u1ef8\u1ef4WZ1234567890\"!`?'.,;:()[]{}<>|/@\\^$-%+=#_&~*";
      
  public static Assets getInstance(){
    if(instance==null){
      instance = new Assets();
    }
    return instance;
  }
  
  private Assets() {
    
  }
  
  /**
   * Builds one SpriterTexture per SpriterName from its atlas, using the given batch and shape
   * renderer for drawing. It then forces every atlas and texture listed in the enums to load now,
   * so later getters return without blocking.
   */
  public void loadSpriter(Batch batch,ShapeRenderer shapeRenderer){
    for(SpriterName name:SpriterName.values()){
      SpriterTexture spriter = new SpriterTexture(batch, shapeRenderer, name.name, getTextureAtlas(name.pack), name.width, name.height);
      spriters.put(name, spriter);
    }
    for(TextureAtlasName n:TextureAtlasName.values()){
      getTextureAtlas(n);
    }
    for(TextureName n:TextureName.values()){
      getTexture(n);
    }
  }
  
  /**
   * AssetManager.dispose frees what it loaded, while fonts, particle effects and Spriter loaders
   * are owned here and disposed explicitly. Objects handed out earlier become invalid, which is
   * why AnimationName compares atlas instances.
   */
  public void dispose(){
    assetManager.dispose();
    for(Entry<FontName, BitmapFont> entry:fonts.entrySet()){
      entry.getValue().dispose();
    }
    fonts.clear();
    for(Entry<ParticleName, ParticleEffect> entry:effects.entrySet()){
      entry.getValue().dispose();
    }
    effects.clear();
    for(Entry<SpriterName, SpriterTexture> entry:spriters.entrySet()){
      entry.getValue().loader.dispose();
    }
    spriters.clear();
    
    instance=null;
  }
  
  public SpriterTexture getSpriter(SpriterName name){
    return spriters.get(name);
  }
  
  public BitmapFont getFont(FontName name) {
    BitmapFont font;
    // On a miss, the TTF is rasterized once at name.size with linear filtering. The generator is
    // disposed right after, because the generated BitmapFont keeps its own page textures.
    if(fonts.containsKey(name)){
      font=fonts.get(name);
    }else{
      FreeTypeFontParameter param=new FreeTypeFontParameter();
      FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(name.path));
      param.characters=CHARSET;
      param.flip=false;
      param.magFilter=TextureFilter.Linear;
      param.minFilter=TextureFilter.Linear;
      param.size=name.size;
      fonts.put(name, generator.generateFont(param));
      generator.dispose();
      font=fonts.get(name);
    }
    return font;
  }
  
  
  public ParticleEffect getParticleEffect(ParticleName name){
    ParticleEffect effect;
    if(effects.containsKey(name)){
      effect=effects.get(name);
    }else{
      ParticleEffect newEffect =new ParticleEffect();
      // Images named in the effect file are taken from the PARTICLE atlas, which is loaded first
      // if needed.
      newEffect.load(Gdx.files.internal(name.effectFilePath), getTextureAtlas(TextureAtlasName.PARTICLE), "");
      effects.put(name, newEffect);
      effect=effects.get(name);
    }
    return effect;
  }
  
  public Music getMusic(MusicName name){
    // Same load-on-miss pattern as the other AssetManager getters: finishLoading blocks until the
    // queued file, and anything else queued, is loaded.
    if(!assetManager.isLoaded(name.path, Music.class)){
      assetManager.load(name.path, Music.class);
      assetManager.finishLoading();
    }
    return assetManager.get(name.path, Music.class);
  }
  
  public Sound getSound(SoundName name){
    if(!assetManager.isLoaded(name.path, Sound.class)){
      assetManager.load(name.path, Sound.class);
      assetManager.finishLoading();
    }
    return assetManager.get(name.path,Sound.class);
  }
  
  public TextureAtlas getTextureAtlas(TextureAtlasName name){
    if(!assetManager.isLoaded(name.name, TextureAtlas.class)){
      assetManager.load(name.name, TextureAtlas.class);
      assetManager.finishLoading();
    }
    return assetManager.get(name.name, TextureAtlas.class);
  }
  
  /**
   * The GdxRuntimeException that AssetManager throws for a path that is not loaded is ignored, so
   * the call then does nothing.
   */
  public void unloadTexture(String name){
    try{
      assetManager.unload(name);
    }catch(GdxRuntimeException e){}
  }
  
  public Texture getTexture(String name) {
    if (!assetManager.isLoaded(name, Texture.class)) {
      assetManager.load(name, Texture.class);
      assetManager.finishLoading();
    }
    Texture texture=assetManager.get(name, Texture.class);
    // Linear filtering is set again on every call, cached textures included.
    texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    return texture;
  }
  
  public Texture getTexture(TextureName name) {
    if (!assetManager.isLoaded(name.name, Texture.class)) {
      assetManager.load(name.name, Texture.class);
      assetManager.finishLoading();
    }
    Texture texture=assetManager.get(name.name, Texture.class);
    texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    return texture;
  }
  
}
