package com.evnevia.iform.apps.elements

import androidx.lifecycle.ViewModel

class EditorViewModel : ViewModel()
