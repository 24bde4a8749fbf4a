/*
 * Draws a texture as a pie-shaped wedge that grows from a start angle as a percentage rises, like
 * a radial progress meter. The constructor casts a ray from the centre at the start angle and
 * records where it leaves the rectangle. drawPercent casts a second ray for the current percent
 * and builds a polygon from the centre, that start hit, the corners walked between the two edges,
 * and the end hit. draw triangulates the resulting vertices field and renders it through its own
 * PolygonSpriteBatch, so nothing appears until setPercentage or animationDecrease has run.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ShortArray;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgressCircle extends Actor {
	public enum IntersectAt {
		NONE, TOP, BOTTOM, LEFT, RIGHT;
		
		/**
		 * Maps an edge to the index in lstOrderPoint where the corner walk starts; NONE falls to
		 * the default and yields 0, the same as TOP.
		 */
		public static int getValue(IntersectAt at)
		{
			switch (at)
			{
				case TOP:
					return 0;
				case RIGHT:
					return 1;
				case BOTTOM:
					return 2;
				case LEFT:
					return 3;
				default: return 0;
			}
		}
	}

	/**
	 * Corner-walk step: +1 for a positive sweep, set to -1 in the constructor when totalDegree is
	 * negative.
	 */
	private int increase = 1;
	/**
	 * Angles in degrees, measured clockwise from straight up because x uses sine and y uses
	 * cosine; the total is the sweep reached at 100 percent.
	 */
	private float _initDegree, _totalDegree;	
	
	TextureRegion region;
	float []vertices;
	PolygonSpriteBatch batch;

	Vector2 center, topLeft, bottomLeft, bottomRight, topRight, midPoint;
	IntersectAt intersectAt;
	private List<Vector2> lstOrderPoint;
	private Vector2 vInit;
	private ArrayList<Float> arrInitPoint;
	private int initIndex;

	public ProgressCircle(TextureRegion region, float initDegree, float totalDegree,
			PolygonSpriteBatch batch)
	{
		this._initDegree = initDegree;
		this._totalDegree = totalDegree;
		this.region = region;
		this.batch = batch;
		setSize(region.getRegionWidth(), region.getRegionHeight());
		
		center = new Vector2(getWidth() / 2, getHeight() / 2);
		topLeft = new Vector2(0, getHeight());
		bottomLeft = new Vector2(0, 0);
		bottomRight = new Vector2(getWidth(),0);
		topRight = new Vector2(getWidth(),getHeight());
		midPoint = new Vector2(getWidth() / 2 ,getHeight() / 2);
		lstOrderPoint = Arrays.asList(topLeft, topRight, bottomRight, bottomLeft);
		
		// m is the longer side, which is more than half the diagonal, so the segment from the
		// centre reaches past the rectangle's border.
		float m = getWidth() > getHeight() ? getWidth() : getHeight();
		double cosAngle = Math.cos(degreesToRadians(_initDegree));
		double sinAngle = Math.sin(degreesToRadians(_initDegree));
		float p2x = center.x + (float)(m * sinAngle);
		float p2y = center.y + (float)(m * cosAngle);
		
		vInit = IntersectPoint(new Vector2(p2x, p2y));
		arrInitPoint = new ArrayList<Float>();
		arrInitPoint.add(center.x);
		arrInitPoint.add(center.y);
		arrInitPoint.add(vInit.x);
		arrInitPoint.add(vInit.y);
		
		if (totalDegree < 0)
			increase = -1;
		
		initIndex = IntersectAt.getValue(intersectAt);
	}
	/**
	 * Returns where the segment from the centre to vector crosses the border and records that edge
	 * in intersectAt as a side effect. Top and bottom are tested first, so a ray through a corner
	 * counts as top or bottom; when nothing is crossed it returns null with NONE.
	 */
	private Vector2 IntersectPoint(Vector2 vector)
	{
		Vector2 ret = new Vector2();
		if (Intersector.intersectSegments(topLeft, topRight, center, vector, ret)){
			intersectAt = IntersectAt.TOP;
			return ret;
		}
		if (Intersector.intersectSegments(bottomLeft, bottomRight, center, vector, ret)){
			intersectAt = IntersectAt.BOTTOM;
			return ret;
		}
		if (Intersector.intersectSegments(topLeft, bottomLeft, center, vector, ret)) {
			intersectAt = IntersectAt.LEFT;
			return ret;
		}
		if (Intersector.intersectSegments(topRight, bottomRight, center, vector, ret)) {
			intersectAt = IntersectAt.RIGHT;
			return ret;
		}
		intersectAt = IntersectAt.NONE;
		return null;
	}
	
	private float _currentPercent;
	private boolean _isAnim;
	private float _percentAnim;
	/**
	 * Values over 100 are clamped; while an animation runs, the value is only stored as the
	 * animation's stopping point.
	 */
	public void setPercentage(float percent)
	{
		if (percent > 100)
			percent = 100;
		
		_currentPercent = percent;
		if (this._isAnim)
			return;
		
		drawPercent(percent);
	}
	
	private void drawPercent(float percent)
	{
		float angle = 0;
		float x = 0;
		float y  =0;
		float m = getWidth() > getHeight() ? getWidth() : getHeight();
		ArrayList<Float> arrVertices = new ArrayList<Float>(arrInitPoint);
		
		angle = degreesToRadians(_initDegree) + degreesToRadians(percent * _totalDegree / 100);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		x = center.x + (float)(m * sin);
		y = center.y + (float)(m * cos);
		
		Vector2 vDes = IntersectPoint(new Vector2(x, y));
		int desIndex = IntersectAt.getValue(intersectAt);
		boolean drawPoint = false;
		
		// When walking backwards, the stop corner is the one after the destination edge's index,
		// wrapping 3 back to 0.
		if (increase < 0 && initIndex != desIndex) {
			desIndex += 1;
			 if (desIndex >= lstOrderPoint.size())
				desIndex = 0;
		}
		else if (desIndex == initIndex && increase > 0)
		{
			// When the end lands on the start edge, this per-edge comparison sets drawPoint; if
			// true, the first arrival at desIndex is passed over, so the walk goes round all four
			// corners before closing.
			if (intersectAt == IntersectAt.TOP)
				drawPoint = vDes.x < vInit.x;
			else if (intersectAt == IntersectAt.RIGHT)
				drawPoint = vDes.y > vInit.y;
			else if (intersectAt == IntersectAt.BOTTOM)
				drawPoint = vDes.x > vInit.x;
			else if (intersectAt == IntersectAt.LEFT)
				drawPoint = vDes.y < vInit.y;
		
		}
		// Example with a 100x100 region, start 0 and total 360 at 25 percent: the ray ends at
		// (150,50) and hits the right edge at (100,50), making desIndex 1, so the walk adds
		// (0,100) and then (100,100) before the end point.
		for (int i = initIndex ; ; )
		{
			arrVertices.add(lstOrderPoint.get(i).x);
			arrVertices.add(lstOrderPoint.get(i).y);
			
			if (i == desIndex)
			{
				if (!drawPoint)
				{
					arrVertices.add(vDes.x);
					arrVertices.add(vDes.y);
					
					vertices = new float[arrVertices.size()];
					int j = 0 ;
					for (Float vtx : arrVertices)
						vertices[j++] = vtx != null ? vtx : Float.NaN;
					
					break;
				}
				else
					drawPoint = false;
			}
			
			// Wraps the index in both directions so the walk can pass between LEFT and TOP either
			// way.
			i += increase;
			if (i >= lstOrderPoint.size())
				i = 0;
			else if (i < 0)
				i =  lstOrderPoint.size() - 1;
		}
	}
	
	/**
	 * Unlike drawPercent, this uses half of m as the radius; with a 100x100 region, start 0 and
	 * percent 0 it returns (50,100).
	 */
	public Vector2 getPosition(float percent)
	{
		float y;
		float x ;
		Vector2 retVal = new Vector2();
		float angle = 0;
		float m = getWidth() > getHeight() ? getWidth() : getHeight();
		
		angle = degreesToRadians(_initDegree) + degreesToRadians(percent * _totalDegree / 100);

		y = center.y + (float)(m * Math.cos(angle) / 2);
		x = center.x + (float)(m * Math.sin(angle) / 2);	
		retVal.y = y;
		retVal.x = x;
		
		return retVal;
	}
	
	/**
	 * Linear in percent: a start of 90 with a total of 360 at 50 percent gives 270.
	 */
	public float getDegree(float percent)
	{
		return _initDegree + percent * _totalDegree / 100;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {		
		if (vertices == null)
			return;
		
		// Copies the stage batch's matrices so the polygon lands in the same space, then ends the
		// stage batch so that only one batch draws at a time, and restarts it afterwards.
		this.batch.setProjectionMatrix(batch.getProjectionMatrix());
		this.batch.setTransformMatrix(batch.getTransformMatrix());
		batch.end();
		drawMe();
		batch.begin();
	}
	
	public void drawMe()
	{
		// Re-triangulates and rebuilds the sprite on every frame; the vertices are in region pixel
		// space because the actor's size equals the region's.
		EarClippingTriangulator earTri = new EarClippingTriangulator();
	    ShortArray stmList = earTri.computeTriangles(vertices);
	    short []triangles = stmList.toArray();
	    
	    PolygonRegion pRegion = new PolygonRegion(region, vertices, triangles);
	    PolygonSprite pSprite = new PolygonSprite(pRegion);
	    pSprite.setOrigin(getOriginX(), getOriginY());
	    pSprite.setPosition(getX(), getY());
	    pSprite.setRotation(getRotation());
	    pSprite.setColor(getColor());
	    pSprite.setSize(getWidth(), getHeight());
	    batch.begin();
	    pSprite.draw(batch);
	    batch.end();	    
	}

	float degreesToRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}
	
	public void animationDecrease() {
		// Resets the target to 0 and blocks direct redraws, so a setPercentage call during the run
		// only moves the target. From 0.2 s on, every 0.1 s the shown percent drops by 5; with a
		// target of 30 it stops on reaching 25 and draws 30.
		_percentAnim = 100;
		_currentPercent = 0;
		_isAnim = true;
		final Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {

			@Override
			public void run() {
				_percentAnim -= 5;
				if (_percentAnim < _currentPercent) {
					_isAnim = false;
					timer.stop();
					_percentAnim = _currentPercent;
				}
				drawPercent(_percentAnim);
			}
		}, 0.2f, 0.1f);
	}
}
