/*
 * Stand-in for the TWAIN scanner library (SK.gnome.twain), which no registry serves:
 * the image producer of one acquisition from a Twain source (see Twain for the source).
 * A failed acquisition produces an image that reports an error.
 */
package SK.gnome.twain;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class TwainImage implements ImageProducer
{
	private ImageProducer mSource = null;

	public TwainImage(Twain pTwain)
	{
		BufferedImage image = pTwain.acquire();
		if (image != null)
			mSource = image.getSource();
	}

	public void addConsumer(ImageConsumer pConsumer)
	{
		if (mSource != null)
			mSource.addConsumer(pConsumer);
	}

	public boolean isConsumer(ImageConsumer pConsumer)
	{
		return mSource != null && mSource.isConsumer(pConsumer);
	}

	public void removeConsumer(ImageConsumer pConsumer)
	{
		if (mSource != null)
			mSource.removeConsumer(pConsumer);
	}

	public void startProduction(ImageConsumer pConsumer)
	{
		if (mSource != null)
			mSource.startProduction(pConsumer);
		else
			pConsumer.imageComplete(ImageConsumer.IMAGEERROR);
	}

	public void requestTopDownLeftRightResend(ImageConsumer pConsumer)
	{
		if (mSource != null)
			mSource.requestTopDownLeftRightResend(pConsumer);
	}
}
