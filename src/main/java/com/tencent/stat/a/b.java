package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.a_2;
import com.tencent.stat.b.m;
import com.tencent.stat.c;
import com.tencent.stat.t;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class b {

	
	protected long b;
	
	protected int c_3;
	
	private static volatile boolean k = false;
	protected Context j;
	
	protected String a = null;
	protected a_2 d = null;
	protected String f_2 = null;
	protected int e;

	protected String g = null;
	protected String h = null;
	protected String i = null;
	
	
	b(Context ctx, int sessionIndex) {
		this.j = ctx;
		this.b = System.currentTimeMillis()/1000;
		this.c_3 = sessionIndex;
		
		this.a = c.a(ctx);
		this.f_2 = c.c(ctx);
		
		
		this.d = t.a(ctx).b(ctx);
		this.e = m.w(ctx);
		this.h = m.n(ctx);
		
		
		this.g = c.b(ctx);
		
	}
	
	// Creation time in seconds
	public long b(){
		return b;
	}
	
	// Event type
	public abstract f a();
	
	/**
	 * Fill all stat event's common properties to json format
	 * All properties that all type event should upload should be put here 
	 */
	public boolean b(JSONObject json) {
		boolean res = false;
		try {
			m.a(json, "ky", a);
            
            /**
             Event Type
             */
			json.put("et", a().a());
            
			if(this.d != null) {
				json.put("ui", this.d.e());
				m.a(json, "mc", this.d.f());
				json.put("ut", this.d.g());
			}
			m.a(json, "cui", this.f_2);
            
			if (this.a() != f.SESSION_ENV) {
				m.a(json, "av", this.h);
				m.a(json, "ch", this.g);
			}
            
			m.a(json, "mid", c.d(this.j));
            
			json.put("idx", this.e);
            
			json.put("si", this.c_3);
			
			json.put("ts", b);
			
			
			if (this.d != null && this.d.g() == 0
					&& m.E(j) == 1) {
				json.put("ia", 1);
			}
			
			res = this.a(json);
		} catch (Throwable e) {
		}
		
		return res;
	}

	/**
	 * Fill specific event's json property
	 * You must override this method to fill specific event's json property to json format
	 */
	public abstract boolean a(JSONObject json) throws JSONException;
	
	public Context c() {
		return this.j;
	}
	
	public String d(){
		String ret = "";
		try {
			JSONObject json = new JSONObject();
			b(json);
			ret = json.toString();
		} catch(Throwable e) {
		}
		
		return ret;
	}
	
}
