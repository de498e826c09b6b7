package app.library

            else -> {
                val pointerScope = input as s1.c0_2
                val observer = extra as e0.a1_2
                scope.launch(block = e0.f0_2(pointerScope, observer, null, 1))
                scope.launch(block = e0.f0_2(pointerScope, observer, null, 2))
            }
        }
