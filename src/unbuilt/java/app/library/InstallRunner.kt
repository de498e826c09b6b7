package app.library

            else -> {
                val manager = input as s1.c0_2
                val noticeId = extra as e0.a1_2
                scope.launch(block = e0.f0_2(manager, noticeId, null, 1))
                scope.launch(block = e0.f0_2(manager, noticeId, null, 2))
            }
        }
