package com.dalledor.apps.iform.core.multiPhoto
