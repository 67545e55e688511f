/*
 * Hosts the OpenGL surface drawn by MainRender and passes its size, touches and keys to native
 * code. Touches are copied into final locals and queued to the renderer thread with queueEvent;
 * key events call native directly on the thread that delivers them. showKeyboard tracks whether
 * the soft keyboard was requested, and stopActivity uses that to close it and send native the same
 * code as Back.
 */
package com.BelvoNix.CarToons.gp;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

class MainWindow extends GLSurfaceView
{
    MainRender mRender;
    boolean bKeyboard = false;
    
    public MainWindow(Context context)
    {
        super(context);
        // false requests an EGL config without a depth buffer.
        setEGLConfigChooser(false);
        setRenderer(mRender = new MainRender());
    }
    
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Native code is told the measured size, with the view itself as the surface object, after
        // every measure pass.
        initWindow(this, getMeasuredWidth(), getMeasuredHeight());
    }
 
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        final int nAction = event.getAction();
        switch(nAction & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The pointer index sits in the action's upper bits; a second finger down gives
                // 0x0105, so (0x0105 & 0xff00) >> 8 is index 1.
                int i = (nAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Native receives the stable pointer ID, not the index, because indices shift as
                // other fingers lift.
                final int m = event.getPointerId(i);
                final int x = (int)event.getX(i);
                final int y = (int)event.getY(i);
                // Values are copied into finals first because the Runnable runs later on the
                // renderer thread.
                queueEvent(new Runnable() { public void run() 
                    {
                        nativeTouchInit(m, x, y);
                    }
                });
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            {
                int i = (nAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT; 
                final int m = event.getPointerId(i);
                final int x = (int)event.getX(i);
                final int y = (int)event.getY(i);
                queueEvent(new Runnable(){ public void run() 
                    {
                        nativeTouchStop(m, x, y);
                    }
                });
            }
            break;
        // A move event carries every active pointer, so each one is reported.
        case MotionEvent.ACTION_MOVE:
            {
                int n = event.getPointerCount();
                for (int i = 0; i < n; i ++) 
                {
                    final int m = event.getPointerId(i);
                    final int x = (int)event.getX(i);
                    final int y = (int)event.getY(i);
                    queueEvent(new Runnable(){ public void run() 
                        {
                            nativeTouchMove(m, x, y);
                        }
                    });
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            {
                int n = event.getPointerCount();
                // A cancel ends the gesture, so every pointer still down is dropped.
                for (int i = 0; i < n; i ++) 
                {
                    final int m = event.getPointerId(i);
                    queueEvent(new Runnable(){ public void run() 
                        {
                            nativeTouchDrop(m);
                        }
                    });
                }
            }
            break;
        }
        // Consuming every touch keeps later events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyaction = event.getAction();

        // Only key-down and repeated keys are sent; key-up is ignored here.
        if (keyaction == KeyEvent.ACTION_DOWN || keyaction == KeyEvent.ACTION_MULTIPLE)
        {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                nativeKeyEvent(13, 0);
            }
            else if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                nativeKeyEvent(8, 0);
            }
            else
            {
                // Other keys send 0 as the code and their Unicode character with the meta state
                // applied, which is 0 for keys without one.
                nativeKeyEvent(0, event.getUnicodeChar(event.getMetaState()));
            }
        }

        // The event still goes through normal dispatch after native has seen it.
        return super.dispatchKeyEvent(event);
    }    

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event)
    {
        boolean bHandled;
        
        int keyaction = event.getAction();
        // Back is caught on key-up before the input method sees it and reported as code 27;
        // returning true stops the system from handling it further.
        if (keyaction == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            bHandled = true;
            nativeKeyEvent(27, 0);
        }
        else
        {
            bHandled = super.onKeyPreIme(keyCode, event);
        }
        
        return bHandled;
    }
        
    
    public void resizeOutput(int w, int h)
    {
        // Fixes the surface buffer size independent of the view size, leaving the system to scale
        // it.
        getHolder().setFixedSize(w, h);
    }

    
    public void showKeyboard(boolean show)
    {
        if (show)
        {
            InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
        else
        {
            InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        
        // Records the requested state, not whether the keyboard actually appeared.
        bKeyboard = show;
    }

    public void stopActivity()
    {
        // Only acts when the keyboard was requested, hiding it and sending native the same code as
        // Back.
        if (bKeyboard)
        {
            showKeyboard(false);
            nativeKeyEvent(27, 0);
        }
    }
    
    private static native void nativeTouchInit(int pointerId, int x, int y);
    private static native void nativeTouchStop(int pointerId, int x, int y);
    private static native void nativeTouchMove(int pointerId, int x, int y);
    private static native void nativeTouchDrop(int pointerId);
    private static native void nativeKeyEvent(int keyString, int keyChar);
    private static native void initWindow(Object surface, int w, int h);    
}
