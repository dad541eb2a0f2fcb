/*
 * Hook run with a card's view and Card for the bind, init, click and recycle steps.
 */
package com.fenvilix.framework.cardbuilder;

import android.view.View;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParserException;

public interface ICallback extends Serializable
{
    void callback(View view, Card card) throws XmlPullParserException, IOException;

}
