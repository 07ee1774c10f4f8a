/*
 * Loads one Spriter project. It parses the SCML file into Data, then loads its sprites through an
 * atlas-backed loader when an atlas is given, or through a width and height sized loader
 * otherwise. Finally it wraps that loader in a drawer that renders with the shared batch and shape
 * renderer.
 */
package com.rennovel.ddtr.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.StreamUtils;
import com.rennovel.spriter.LibGdxAtlasLoader;
import com.rennovel.spriter.LibGdxDrawer;
import com.rennovel.spriter.LibGdxLoader;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.SCMLReader;

import java.io.InputStream;

public class SpriterTexture {
  public Data data;
  public Loader<Sprite> loader;
  public LibGdxDrawer drawer;

  public SpriterTexture(Batch batch,ShapeRenderer shapeRenderer,String path,TextureAtlas atlas,int width,int height){
    FileHandle handle = Gdx.files.internal(path);
    InputStream is = handle.read();
    this.data = new SCMLReader(is).getData();
    // The stream is needed only for parsing and is closed before any sprite loading.
    StreamUtils.closeQuietly(is);
    if(atlas!=null){
      loader = new LibGdxAtlasLoader(data, atlas);
    }else{
      loader = new LibGdxLoader(data, width, height);
    }
    loader.load(handle.file());
    this.drawer = new LibGdxDrawer(loader, batch, shapeRenderer);
  }
}
