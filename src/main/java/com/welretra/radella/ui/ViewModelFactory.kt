/*
 * Builds ViewModels for a ViewModelProvider, either by calling a supplied lambda or by reflection.
 * The reflective path passes the Application from the given context to AndroidViewModel subclasses
 * and uses a no-argument constructor for all other classes. Any reflection failure is wrapped in a
 * RuntimeException.
 */
package com.welretra.radella.ui

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import java.lang.reflect.InvocationTargetException

class ViewModelFactory<T : ViewModel>(
    context: Context? = null,
    private val factory: (() -> T)? = null
) : ViewModelProvider.Factory {
    private val application: Application? = context?.let { it.applicationContext as Application }

    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        // A supplied lambda is used for every requested class. Its result is cast to VM unchecked,
        // so asking for a different class fails only where the caller uses the value.
        return if (factory != null) {
            @Suppress("UNCHECKED_CAST")
            factory.invoke() as VM
        } else
            createViewModel<VM>(modelClass)
    }

    private fun <VM : ViewModel> createViewModel(modelClass: Class<VM>): VM {
        val application = this.application
        // For example, with no context even an AndroidViewModel subclass goes to newInstance and
        // needs a no-argument constructor.
        if (application == null || !AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            try {
                return modelClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }

        try {
            return modelClass.getConstructor(Application::class.java).newInstance(
                application
            )
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
