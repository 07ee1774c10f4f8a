/*
 * Builds a SpriteBatch-compatible shader program whose fragment stage greys each textured, tinted
 * pixel by unit and scales it by bright, keeping alpha. The vertex stage passes colour and texture
 * coordinates through and projects the position with u_projTrans. The caller sets both uniforms on
 * the returned program.
 */
package com.rennovel.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Shaders that replace SpriteBatch's default one. GRAYSCALE blends each pixel toward its grey by
 * the uniform unit (0 colour .. 1 grey) and multiplies it by bright.
 */
public class ShaderManager {

	/**
	 * Null until a caller assigns it, for instance from createGrayScaleShader(); nothing in this
	 * class sets it.
	 */
	public static ShaderProgram GRAYSCALE;

	public static ShaderProgram createGrayScaleShader() {
		String vertex = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
				+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
				+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
				+ "uniform mat4 u_projTrans;\n"
				+ "varying vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "void main() {\n"
				+ "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
				+ "  v_color.a = v_color.a * (255.0/254.0);\n"
				+ "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
				+ "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
				+ "}\n";
		// Example: a pure red pixel has grey 0.299; with unit 0.5 and bright 1 its rgb becomes
		// (0.6495, 0.1495, 0.1495), and alpha is unchanged.
		String fragment = "#ifdef GL_ES\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "varying vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "uniform sampler2D u_texture;\n"
				+ "uniform float unit;\n"
				+ "uniform float bright;\n"
				+ "void main() {\n"
				+ "  vec4 color = v_color * texture2D(u_texture, v_texCoords);\n"
				+ "  float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
				+ "  gl_FragColor = vec4(mix(color.rgb, vec3(grey), unit) * bright, color.a);\n"
				+ "}\n";
		// The ShaderProgram constructor compiles and links at once; a failure shows through
		// isCompiled() and the log, not as an exception.
		return new ShaderProgram(vertex, fragment);
	}
}
