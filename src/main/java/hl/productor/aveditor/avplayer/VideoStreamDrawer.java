package hl.productor.aveditor.avplayer;

import hl.productor.aveditor.opengl.GlGenericDrawer;
import hl.productor.aveditor.opengl.GlShader;
import hl.productor.aveditor.opengl.GlUtil;

/**
 * 视频流渲染器
 * */
public class VideoStreamDrawer {
	// 顶点着色器：按rot弧度旋转顶点坐标
	private final static String VERTEX_SHADER = "varying vec2 tc;\n"
        +"attribute vec4 in_pos;\n"
        +"attribute vec4 in_tc;\n"
        +"uniform mat4 tex_mat;\n"
        +"uniform float rot;\n"
        +"vec2 rotate(vec2 pos,float r){\n"
        +"   vec2 tuv=vec2(0,0);\n"
        +"   float cs=cos(r);\n"
        +"   float si=sin(r);\n"
        +"   tuv.x=pos.x*cs-pos.y*si;\n"
        +"   tuv.y=pos.x*si+pos.y*cs;\n"
        +"   return tuv;\n"
        +"}\n"
        +"void main() {\n"
        +"  gl_Position = vec4(rotate(in_pos.xy, rot), in_pos.z, 1.0);\n"
        +"  tc = (tex_mat * in_tc).xy;\n"
        +"}\n";
	private final static String FRAGMENT_SHADER = "void main() {\n"
        +"  gl_FragColor = sample(tc);\n"
        +"}\n";
	private final ShaderCallbacks shaderCallbacks = new ShaderCallbacks();
	private final GlGenericDrawer drawer = new GlGenericDrawer(VERTEX_SHADER, FRAGMENT_SHADER, shaderCallbacks);
	
	private static class ShaderCallbacks implements GlGenericDrawer.ShaderCallbacks {
		private float rot = 0;

		@Override
	    public void onNewShader(GlShader shader) {}

	    @Override
	    public void onPrepareShader(GlShader shader, float[] texMatrix, int frameWidth, int frameHeight,
	        int viewportWidth, int viewportHeight) {
	      // rot is uploaded on every draw, so each render call's angle takes effect on that same
	      // frame.
	      shader.SetFloat("rot",rot);
	    }
  }
	  
	/**
	 * 渲染视频帧
	 * @param texOES Oes纹理
	 * @param texMatrix 纹理矩阵
	 * @param rotate 旋转角度
	 * @param drawWidth 渲染宽
	 * @param drawHeight 渲染高
	 * */
	public void render(int texOES,float[] texMatrix,int rotate,int drawWidth,int drawHeight){
		// The shader's rot is the angle fed to cos and sin, so GlUtil.toRadians converts rotate
		// first. It must be set before drawOes, because onPrepareShader reads it during that draw.
		shaderCallbacks.rot = GlUtil.toRadians(rotate);
		// The viewport always spans the full draw area from (0,0).
		drawer.drawOes(texOES, texMatrix, drawWidth, drawHeight,0,0,drawWidth,drawHeight);
	}
	
	/**
	 * 释放
	 * */
	public void release(){
		drawer.release();
	}
}
