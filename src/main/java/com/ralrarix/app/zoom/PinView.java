/*
 * Draws animated markers over a zoomable image. setPin stores a list of Displacement points and
 * starts a Runnable on this view's own Handler. Every 260 ms the Runnable moves index through 0, 1
 * and 2, rebuilds the scaled default pin and invalidates the view. onDraw converts each point from
 * source to view coordinates. It then draws the person or bike frame that index selects when
 * istype is 1 or 2, and the default pin for any other type, each scaled by the current image
 * scale.
 */
package com.ralrarix.app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.Displacement;

import java.util.ArrayList;

public class PinView extends com.ralrarix.app.zoom.SubsamplingScaleImageView {

    private Bitmap pin;
    private ArrayList<Displacement> dislist;
    /**
     * Selects the current animation frame and only ever holds 0, 1 or 2.
     */
    private int index=0;
    
	// Handler driving the pin animation frames
	private Handler handler = new Handler();
	private Runnable r;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    public void setPin(ArrayList<Displacement> dislist) {
    	this.dislist=dislist;
    	// The previous runnable is removed before it is replaced, so each view runs one loop;
    	// calling setPin twice would otherwise advance the frames twice as often.
    	if(r!=null)handler.removeCallbacks(r);
    	r= new Runnable() {
			
			@Override
			public void run() {
				// Cycle through the three animation frames
				if(index==0){
					index=1;
				}else if(index==1){
					index=2;
				}else{
					index=0;
				}
				// initialise runs again on each frame so the default pin follows the current scale
				// after zooming.
				initialise();
				invalidate();
				// Reposting itself keeps the loop going until the runnable is removed from the
				// handler.
				handler.postDelayed(r, 260);
			}
		};
		 handler.postDelayed(r, 260);
    }
    
    public Bitmap getPin() {
        return this.pin;
    }

    /**
     * Decodes the pin drawable and scales it by getScale(); for example, scale 0.5 on a 40x60
     * drawable gives 20x30. When the scale is 0, both sides become 1, which gives a 1x1 bitmap.
     */
    private void initialise() {
        this.pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_map_pin);
        
        float w=getScale()==0?1:getScale() * pin.getWidth();
        float h=getScale()==0?1:getScale() * pin.getHeight();
        this.pin = Bitmap.createScaledBitmap(pin, (int)w, (int)h, true);
    }
    
    
    /**
     * Returns the handler field, so callers get the handler that runs the animation.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * setPin posts to, and removes from, whatever handler is set at the time it is called.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


   
    public Runnable getR(){
    	return r;
    }
    public void setR(Runnable r) {
		this.r = r;
	}
    /**
     * Draw the view's pins, centered on their points on the image and scaled by the current scale.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Pins are drawn only once the base view reports that it is ready.
        if (!isReady()) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (this.dislist != null && this.pin != null) {

            for(int i=0;i<dislist.size();i++){
            	// Points without a position are skipped.
            	if(dislist.get(i).getPointf()==null)continue;
               // Translate the source position to the canvas position
               PointF vPin = sourceToViewCoord(dislist.get(i).getPointf());
               if(dislist.get(i).getIstype()==1){
            	    // The frame's top-left corner is the point minus half the default pin's size;
            	    // for example, a 20x30 pin at (100,100) draws from (90,85).
            	    float vX = vPin.x - (pin.getWidth() / 2);
                    float vY = vPin.y - pin.getHeight() / 2;
                    Bitmap b=null;
                   
             	   // index picks the first, second or third person frame, each decoded fresh and
             	   // scaled like the pin.
             	   if(index==0){
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_person_one);
             		   float w=getScale()==0?1:getScale() * b.getWidth();
                       float h=getScale()==0?1:getScale() * b.getHeight();
                       b = Bitmap.createScaledBitmap(b, (int)w, (int)h, true);
             	   }else if(index==1){
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_person_two);
             		   float w=getScale()==0?1:getScale() * b.getWidth();
                       float h=getScale()==0?1:getScale() * b.getHeight();
                       b = Bitmap.createScaledBitmap(b, (int)w, (int)h, true);
             	   }else{
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_person_three);
             	      float w=getScale()==0?1:getScale() * b.getWidth();
                      float h=getScale()==0?1:getScale() * b.getHeight();
                   
                      b = Bitmap.createScaledBitmap(b, (int)w, (int)h, true);
             	   }
             	  canvas.drawBitmap(b, vX, vY, paint);
                   // The frame bitmap is freed right after drawing, because a new one is decoded
                   // on every draw.
                   b.recycle();
               }else if(dislist.get(i).getIstype()==2){
            	    float vX = vPin.x - (pin.getWidth() / 2);
                    float vY = vPin.y - pin.getHeight() / 2;
                    Bitmap b=null;
                   
             	   if(index==0){
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_bike_one);
             		   float w=getScale()==0?1:getScale() * b.getWidth();
                       float h=getScale()==0?1:getScale() * b.getHeight();
                       b = Bitmap.createScaledBitmap(b, (int)w, (int)h, true);
             	   }else if(index==1){
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_bike_two);
             		   float w=getScale()==0?1:getScale() * b.getWidth();
                       float h=getScale()==0?1:getScale() * b.getHeight();
                       b = Bitmap.createScaledBitmap(b, (int)w, (int)h, true);
             	   }else{
             		   b=BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_map_bike_three);
             		   float w=getScale()==0?1:getScale() * b.getWidth();
                       b = Bitmap.createScaledBitmap(b, (int)w, (int)(getScale()==0?1:getScale() * b.getHeight()), true);
             	   }
             	  canvas.drawBitmap(b, vX, vY, paint);
                   b.recycle();
               }else{
            	   // Draw image.
                   float vX = vPin.x - (pin.getWidth() / 2);
                   float vY = vPin.y - pin.getHeight() / 2;
                   // Any other type draws the shared pin bitmap, which stays in use until
                   // initialise replaces it.
                   canvas.drawBitmap(pin, vX, vY, paint);
               }
            }
            
        }

    }

}
