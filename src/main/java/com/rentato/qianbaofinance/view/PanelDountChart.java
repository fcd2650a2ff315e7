/*
 * Draws a three-slice donut chart from percentages. The setters only store each share, so new
 * values appear on the next onDraw. Each slice is drawn as two wedges with the same angles: a
 * light outer pie, then a darker pie inset by 20 px. A white circle then cuts out the center. All
 * sizes come from the display metrics, not from the view's own bounds.
 */
package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PanelDountChart extends View {
		 
		     /**
		      * Shares are in percent of a full circle, and index i uses row i of both color
		      * tables. A total under 100 leaves part of the circle unpainted.
		      */
		     private float []arrPer={30,40,30};
		     private final int[][] arrColorRgb2={{53,157,232},{254,74,74},{254,191,20}};//倾斜部分的颜色RGB
		     private final int[][] arrColorRgb={{94,185,251},{255,133,130},{255,219,110}};//底部的颜色RGB
		     private int ScrHeight,ScrWidth;//屏幕高度和宽度的三分之一
		    public void setarrPer0(double percent){
		    	arrPer[0]=(float) percent;
		    	
		    }
		    public void setarrPer1(double percent){
		    	arrPer[1]=(float) percent;
		    }
		    public void setarrPer2(double percent){
		    	arrPer[2]=(float) percent;
		    }
		 
		     public PanelDountChart(Context context, AttributeSet attrs) {
		         super(context, attrs);
		         DisplayMetrics dm = getResources().getDisplayMetrics();	         
		         ScrHeight=dm.heightPixels/3;
		         ScrWidth=dm.widthPixels/3;
		         
		     }
		 
		     public PanelDountChart(Context context) {
		         super(context);
		         DisplayMetrics dm = getResources().getDisplayMetrics();	     
		         ScrHeight=dm.heightPixels/3;
		         ScrWidth=dm.widthPixels/3;
		     }
		     
		     public PanelDountChart(Context context, AttributeSet attrs, int defStyle) {
		         super(context, attrs, defStyle);
		         
		         DisplayMetrics dm = getResources().getDisplayMetrics();	       
		         ScrHeight=dm.heightPixels/3;
		         ScrWidth=dm.widthPixels/3;
		     }
		 
		     @Override
		     public void onDraw(Canvas canvas) {
		    	 
		    	 canvas.drawColor(Color.WHITE) ;
		    	 // Integer division happens before the float conversion. A 1080x1920 display gives
		    	 // ScrWidth 360 and ScrHeight 640, so cirX is 180, cirY is 213 and radius is 160.
		    	 float cirX=ScrWidth/2;//原点X坐标
		    	 float cirY=ScrHeight/3;//原点Y坐标		       
		         float radius=ScrHeight/4;//半径
		         
		         float arcLeft=cirX-radius;//圆弧左边
		         float arcTop=cirY-radius;//圆弧顶边
		         float arcRight=cirX+radius;//圆弧右边
		         float arcBottom=cirY+radius;//圆弧底边
		        		           
		         RectF arcRF0 = new RectF(arcLeft, arcTop, arcRight, arcBottom);//底部
		         // With radius 160 the inner pie has radius 140, which leaves a 20 px band of the
		         // outer color around it.
		         RectF arcRF02 = new RectF(arcLeft+20, arcTop+20, arcRight-20, arcBottom-20);//倾斜部分
		 
		         Paint PaintArc=new Paint();
		         PaintArc.setAntiAlias(true); //Paint.ANTI_ALIAS_FLAG	
		         
		         Paint PaintArc2=new Paint();
		         PaintArc2.setAntiAlias(true); //Paint.ANTI_ALIAS_FLAG	
		 
		         float Percentage;//圆心角度  
		         float CurrPer=0;
		         
		         for (int i=0;i<arrPer.length;i++){    
		             
		        	 Percentage=(float)360*(arrPer[i]/100);//100%代表360度
		             // Rounds the sweep to two decimals. A share of 33.333 gives 119.9988 degrees,
		             // which becomes 120.0.
		             Percentage= (float) (Math.round(Percentage*100))/100;
		         
		             PaintArc.setARGB(255, arrColorRgb[i][0], arrColorRgb[i][1], arrColorRgb[i][2]);//底部颜色
		             PaintArc2.setARGB(255, arrColorRgb2[i][0], arrColorRgb2[i][1], arrColorRgb2[i][2]);//倾斜部分颜色
		             // useCenter true draws filled wedges. The outer pie is painted first so the
		             // inner one covers all but its rim.
		             canvas.drawArc(arcRF0,CurrPer,Percentage, true, PaintArc);
		             canvas.drawArc(arcRF02,CurrPer,Percentage, true, PaintArc2);
		         
		             // Each slice starts where the previous one ended. Shares of 30, 40 and 30
		             // start at 0, 108 and 252 degrees.
		             CurrPer+=Percentage;
		         }
		         
			            // PaintArc is reused here. The white circle of radius/3 turns the pie into
			            // a donut.
			            PaintArc.setColor(Color.WHITE);//绘制白色中心圆
			            canvas.drawCircle(cirX, cirY, radius/3, PaintArc);//绘制白色中心圆
			         
		         
		     }//onDraw()结束   
		 
		}
