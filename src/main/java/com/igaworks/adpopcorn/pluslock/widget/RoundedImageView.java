/*
 * Shows an image whose drawable is wrapped in a ProgressDrawable and configured with this view's
 * corner radius, border width and color, oval flag, tile modes and requested scale type. Every
 * image setter (bitmap, drawable, resource, URI) produces a wrapped imageDrawable. applyToDrawable
 * then pushes the current settings into it before the superclass receives it. setScaleType keeps
 * the requested type for the drawable but gives the superclass FIT_XY for every type except
 * MATRIX. It then re-applies the settings to the image and, when background mutation is enabled,
 * to the background.
 */
package com.igaworks.adpopcorn.pluslock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

public class RoundedImageView extends ImageView
{
	// Constants
	public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;
	private static final ScaleType[] SCALE_TYPES =
		{
			ScaleType.MATRIX,
			ScaleType.FIT_XY,
			ScaleType.FIT_START,
			ScaleType.FIT_CENTER,
			ScaleType.FIT_END,
			ScaleType.CENTER,
			ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE
		};

	// Member variables
	private ScaleType scaleType;
	/**
	 * Radius and border width are only assigned in the constructors; the drawable picks them up on
	 * the next image or scale type change.
	 */
	private float cornerRadius = 0.0f;
	private float borderWidth = 0.0f;
	/**
	 * A ColorStateList lets the border color vary with the view's drawable state; black is kept
	 * when the two-argument constructor is used.
	 */
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean oval = false;
	private boolean mutateBackground = false;
	/**
	 * Id of the last image resource, or 0 when the image came from a bitmap, drawable or URI, or
	 * when the resource failed to load; setImageResource compares against it to skip reloading the
	 * same id.
	 */
	private int resourceId;
	private Drawable imageDrawable;
	private Drawable backgroundDrawable;
	private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
	private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;
	
	public RoundedImageView(Context context, float cornerRadius)
	{
		super(context);
		
		this.cornerRadius = cornerRadius;
	}

	public RoundedImageView(Context context, float cornerRadius, ColorStateList borderColor, float borderWidth)
	{
		super(context);
		
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}
	
	/**
	 * Only ProgressDrawable instances take the settings. A LayerDrawable is walked layer by layer
	 * recursively, so nested layers are reached too; any other drawable type, or null, is left
	 * untouched.
	 */
	private void applyToDrawable(Drawable drawable)
	{
		if(drawable != null)
		{
			if(drawable instanceof ProgressDrawable)
			{
				((ProgressDrawable)drawable)
					.setScaleType(scaleType)
					.setCornerRadius(cornerRadius)
					.setBorderWidth(borderWidth)
					.setBorderColor(borderColor)
					.setOval(oval)
					.setTileModeX(tileModeX)
					.setTileModeY(tileModeY);
			}
			else if(drawable instanceof LayerDrawable)
			{
				LayerDrawable layerDrawable = (LayerDrawable)drawable;
				
				for(int i = 0, layers = layerDrawable.getNumberOfLayers(); i < layers; i++)
				{
					applyToDrawable(layerDrawable.getDrawable(i));	
				}
			}
		}
	}

	/**
	 * Does nothing unless mutateBackground is set. createCopy is true when a new background
	 * arrives and must be wrapped, and false when only the settings changed and the existing
	 * wrapper is reconfigured.
	 */
	private void updateBackgroundDrawable(boolean createCopy)
	{
		if(this.mutateBackground)
		{
			if(createCopy)
			{
				// Wrap the background in a ProgressDrawable before applying the settings.
				this.backgroundDrawable = ProgressDrawable.fromDrawable(this.backgroundDrawable);
			}
			
			applyToDrawable(this.backgroundDrawable);
		}
	}
	
	/**
	 * Returns null only when getResources() gives null. Otherwise the loaded drawable, or null
	 * after a failed lookup, is passed through ProgressDrawable.fromDrawable.
	 */
	private Drawable loadResourceDrawable()
	{
		Drawable resourceDrawable = null;
		Resources resources = getResources();
		
		if(resources != null)
		{
			if(resourceId != 0)
			{
				try
				{
					resourceDrawable = resources.getDrawable(resourceId);
				}
				catch(Exception e)
				{
					Log.w("RoundedImageView", "Unable to find resource: " + resourceId, e);
					
					// Forget the resource that failed to load.
					resourceId = 0;
				}
			}
			
			resourceDrawable = ProgressDrawable.fromDrawable(resourceDrawable);
		}
		
		return resourceDrawable;
	}

	private void applyImageDrawable()
	{
		applyToDrawable(imageDrawable);
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		
		// Redraws on every drawable state change, such as pressed or focused.
		invalidate();
	}

	@Override
	public ScaleType getScaleType()
	{
		// Returns the type the caller requested, which can differ from the FIT_XY actually given
		// to the superclass.
		return scaleType;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("Override")
	@Override
	public void setBackground(Drawable drawable)
	{
		// Routes through setBackgroundDrawable so both background setters share the same wrapping
		// step.
		setBackgroundDrawable(drawable);
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable drawable)
	{
		this.backgroundDrawable = drawable;
		// The background is wrapped and configured before the superclass gets it, so the view
		// holds the wrapped version when mutation is enabled.
		updateBackgroundDrawable(true);
		super.setBackgroundDrawable(this.backgroundDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// Clearing the id lets a later setImageResource with the previously used id load again
		// instead of being skipped.
		resourceId = 0;
		imageDrawable = ProgressDrawable.fromBitmap(bm);
		applyImageDrawable();
		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		resourceId = 0;
		imageDrawable = ProgressDrawable.fromDrawable(drawable);
		applyImageDrawable();
		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setImageResource(int resourceId)
	{
		// Passing the current id is a no-op, so setImageResource(0) does nothing while no resource
		// is set.
		if(this.resourceId != resourceId)
		{
			this.resourceId = resourceId;
			imageDrawable = loadResourceDrawable();
			applyImageDrawable();
			super.setImageDrawable(imageDrawable);
		}
	}

	@Override
	public void setImageURI(Uri uri)
	{
		// The superclass resolves the URI into a drawable. That drawable is then re-set through
		// setImageDrawable so it is wrapped and configured like any other image.
		super.setImageURI(uri);
		setImageDrawable(getDrawable());
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		assert scaleType != null;
		
		if(this.scaleType != scaleType)
		{
			this.scaleType = scaleType;
			
			switch(scaleType)
			{
				case CENTER:
				case CENTER_CROP:
				case CENTER_INSIDE:
				case FIT_CENTER:
				case FIT_END:
				case FIT_START:
				case FIT_XY:
					// The view stretches the drawable over its bounds; the requested type stays in
					// this.scaleType and is passed to the drawable instead.
					super.setScaleType(ScaleType.FIT_XY);
					break;
				default:
					// MATRIX is passed to the superclass unchanged.
					super.setScaleType(scaleType);;
					break;
			}

			applyImageDrawable();
			// false: the existing background wrapper is reconfigured, not wrapped again.
			updateBackgroundDrawable(false);
			invalidate();
		}
	}
}
